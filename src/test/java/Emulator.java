import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: starts MicroEmulator headless once, with the real CMidlet loaded by the system class
 * loader, so that tests reach the MIDlet, its GameCanvas and the lcdui / rms implementations.
 */
public class Emulator {
	private static CMidlet midlet;

	/** Starts the emulator and the MIDlet once; later calls return the same MIDlet. */
	public static synchronized CMidlet init() {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--usesystemclassloader", "CMidlet" });
			for (int i = 0; i < 200 && midlet == null; i++) {
				midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
				pause(50);
			}
		}
		return midlet;
	}

	/** The game canvas of the running MIDlet. */
	public static GameCanvas canvas() {
		return init().canvas;
	}

	/** The Displayable shown now. */
	public static Object current() {
		return Display.getDisplay(init()).getCurrent();
	}

	/** Presses and releases a key on the canvas, as the emulator's keyboard would (key codes as Canvas gets them). */
	public static void key(int keyCode) {
		GameCanvas canvas = canvas();
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	/** Waits up to the given time for the condition; true when it came. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause(20);
		}
		return true;
	}


	/** Enters the level (a new game, or a continue with resume) and waits, closing dialogue with fire, until no script runs. */
	public static void enterLevel(boolean resume) {
		GameCanvas canvas = canvas();
		canvas.game.setPaused(resume);
		GameCanvas.beginTransition(GameCanvas.STATE_GAME);
		if (!await(() -> GameCanvas.state == GameCanvas.STATE_GAME && ChatScene.flashTimer >= 8, 15000)
				|| !await(() -> {
					if (canvas.game.isReady()) {
						key(-5);
					}
					return !canvas.session.menu.isRunning();
				}, 15000)) {
			throw new AssertionError("the level did not start");
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
