import app.core.MenuBar;

/**
 * Layer 0: the map objects of the level (the checkpoint), placed by /level0.txt like every other
 * entity. They have no AI of their own; the scene checks the checkpoint's box against the player's.
 * The camera follows them when a script focuses on type 0.
 */
public class Panel extends MenuBar {
	/**
	 * The canvas is not kept; only visible reaches the layer.
	 */
	public Panel(boolean visible, GameCanvas canvas) {
		super(visible);
	}
}
