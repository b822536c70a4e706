import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Test support: starts MicroEmulator headless once, with the real CMidlet loaded by the system class
 * loader, so that tests reach the MIDlet, its GameCanvas and the lcdui / rms implementations.
 */
public class Emulator {
	private static CMidlet midlet;

	/** Starts the emulator and the MIDlet once; later calls return the same MIDlet. */
	public static synchronized CMidlet init() {
		if (midlet == null) {
			// Set before MicroEmulator starts, so no window is opened.
			System.setProperty("java.awt.headless", "true");
			// With the system class loader, CMidlet and static fields such as GameCanvas.state are
			// the same classes the tests use, so the cast below holds.
			Headless.main(new String[] { "--usesystemclassloader", "CMidlet" });
			// Polls for up to 200 x 50 ms = 10 s; if no MIDlet appears by then, null is returned
			// and a later call tries again.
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

	/** Starts the game, waits until its main menu is open and returns its canvas. */
	public static GameCanvas startGame() {
		GameCanvas canvas = canvas();
		if (!await(() -> GameCanvas.state == GameCanvas.STATE_DIALOG, 20000)) {
			throw new AssertionError("the main menu did not open");
		}
		return canvas;
	}

	/** The Displayable shown now. */
	public static Object current() {
		return Display.getDisplay(init()).getCurrent();
	}

	/**
	 * Runs the body on the emulator's event thread, where the game paints and plays its frames, so no
	 * frame runs meanwhile; waits for it and throws what it threw. Called on that thread, runs it at once.
	 */
	public static void onEventThread(final Runnable body) {
		// On the event thread callSerially would queue behind the waiting caller and the latch
		// would never count down.
		if (Thread.currentThread().getName().equals(EventDispatcher.EVENT_DISPATCHER_NAME)) {
			body.run();
			return;
		}
		// An array, so the lambda can hand the throwable back to this thread.
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(init()).callSerially(() -> {
			try {
				body.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("the event thread did not run the body");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Errors, assertion failures among them, are rethrown as they are so JUnit reports the
		// body's own failure.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		// Runnable cannot throw checked exceptions, so anything else is a RuntimeException.
		if (failure[0] != null) {
			throw (RuntimeException) failure[0];
		}
	}

	/** Presses and releases a key on the canvas between two frames, as the emulator's keyboard does (key codes as Canvas gets them). */
	public static void key(int keyCode) {
		GameCanvas canvas = canvas();
		onEventThread(() -> {
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		});
	}

	/** Waits up to the given time for the condition; true when it came. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Checked before any wait, so a condition that already holds returns true at once; it is
		// polled on the caller's thread, not the event thread.
		while (!condition.getAsBoolean()) {
			// Past the deadline it returns false without checking once more.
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
					// Fire goes only when the game is ready for it, closing each dialogue line in
					// turn.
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
			// Keeps the interrupt visible to the caller instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
