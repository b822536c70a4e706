/*
 * Runs the game as a MIDlet: it shows one canvas, built on first start, and starts its thread;
 * destroy or quit stops that thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and runs its thread.
 */
public class CMidlet extends MIDlet {
	GameCanvas canvas;

	protected void startApp() {
		// startApp can run again after pauseApp, so the canvas is built only once and then reused.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stopThread();
		}
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
