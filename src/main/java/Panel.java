import app.core.MenuBar;

/**
 * Layer 0: the map objects of the level (the checkpoint), placed by /level0.txt like every other
 * entity. They have no AI of their own: the scene steps them with update() and asks touchedBy
 * (touchedByPlayer) whether the player reached one. The camera follows them when a script focuses on type 0.
 */
public class Panel extends MenuBar {
	private final GameCanvas canvas;

	public Panel(boolean visible, GameCanvas canvas) {
		super(visible);
		this.canvas = canvas;
	}

	/** One tick of every live map object (its animation). */
	public void update() {
		for (int i = 0; i < spriteCount(); i++) {
			if (!isRemoved(i)) {
				updateAnimation(i);
			}
		}
	}

	/**
	 * The index of the first live map object whose body box the player's body touches, or -1 (also
	 * while there is no player).
	 */
	public int touchedByPlayer() {
		MenuBar board = canvas.board;
		if (board == null || board.spriteCount() == 0 || board.isRemoved(0)) {
			return -1;
		}
		for (int i = 0; i < spriteCount(); i++) {
			if (!isRemoved(i) && LevelDataLoader.isOverlappingCells(board, 0, true, this, i, true)) {
				return i;
			}
		}
		return -1;
	}
}
