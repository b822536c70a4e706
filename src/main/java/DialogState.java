/**
 * A small dialog over the in-game menus (GameCanvas.handleDialogKey drives it): a yes/no question
 * (MODE_CONFIRM: left soft key / fire / 5 confirm, right soft key cancels), a notice
 * (MODE_NOTICE: closed by left soft key / fire / 5); handleDialogKey also knows an info page (mode
 * 1: the left soft key goes to returnMode, the right one closes). Closed = INITIAL_MODE.
 */
public class DialogState {
	/**
	 * Closed. returnMode starts here too, and confirm and cancel both set mode back to it.
	 */
	public static int INITIAL_MODE = 0;
	public static final int MODE_CONFIRM = 3;
	public static final int MODE_NOTICE = 5;
	/** What the scene does when the question is confirmed. */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_MAIN_MENU = 1;

	public int mode;
	public int returnMode = INITIAL_MODE;
	public final String text;
	public final int action;
	private final ChatScene scene;

	public DialogState(ChatScene scene, int mode, String text, int action) {
		this.scene = scene;
		this.mode = mode;
		this.text = text;
		this.action = action;
	}

	/** Closes the dialog, then the scene carries out its action. */
	public void confirm() {
		// The mode is reset before the scene acts, so the scene already sees the dialog as closed.
		mode = INITIAL_MODE;
		scene.onDialogConfirmed(action);
	}

	public void cancel() {
		mode = INITIAL_MODE;
	}
}
