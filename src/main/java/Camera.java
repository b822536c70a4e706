/*
 * Scrolls a tiled background so that a chosen target stays in view, and holds a link to the
 * GameCanvas for its board, scene and UI layers. setTarget sets the target's position relative to
 * the view origin, plus a per-axis scroll step. updateCamera calls setTarget, bounds those steps
 * and moves the view by at most one step per axis. scrollToTile centres the view on a tile,
 * limited to the map edges. detach drops the canvas link and hides the layer, so methods that
 * reach through game can no longer be called.
 */
import engine.gfx.Background;

public class Camera extends Background {
	/**
	 * Target position relative to getOriginX/getOriginY, in the same units as the bounds passed to
	 * updateCamera.
	 */
	public int targetX;
	public int targetY;
	public int tilesWide;
	public int tilesHigh;
	/**
	 * Largest offset updateCamera may apply on each axis in one call.
	 */
	public byte marginX;
	public byte marginY;
	public byte defaultMargin = 8;
	GameCanvas game;

	public Camera(int width, int height, int tileSize, boolean hidden, GameCanvas game) {
		super(width, height, tileSize, hidden);
		this.game = game;
	}

	public void detach() {
		this.game = null;
		setVisible(false);
	}

	/**
	 * With follow set, this reaches the canvas panel, units and toolbar through game, so it needs
	 * a camera that has not been detached.
	 */
	public void centerOn(int x, int y, boolean follow) {
		setFocus((short) x, (byte) y);
		if (follow) {
			follow(this.game.panel, this.game.units, this.game.toolbar);
		}
	}

	/**
	 * Kind 3 aims at one entity of the player layer, using its speed as the scroll step and
	 * defaultMargin when the speed is 0. Other kinds are handed to the scene layout code.
	 */
	public void setTarget(byte kind, int id) {
		if (kind == 3) {
			this.targetX = this.game.board.getX(id) - getOriginX();
			this.targetY = this.game.board.getY(id) - getOriginY();
			this.tilesWide = 1;
			this.tilesHigh = 1;
			// A speed of -3 gives a step of 3, and a stationary entity gets defaultMargin (8); the
			// cast to byte keeps only the low 8 bits of large speeds.
			this.marginX = GameUtil.abs(this.game.board.getVelocityX(id)) == 0 ? this.defaultMargin
					: (byte) GameUtil.abs(this.game.board.getVelocityX(id));
			this.marginY = GameUtil.abs(this.game.board.getVelocityY(id)) == 0 ? this.defaultMargin
					: (byte) GameUtil.abs(this.game.board.getVelocityY(id));
		} else {
			this.game.game.applyLayout(kind, id);
		}
	}

	// scrolls so the target stays inside the given bounds, at most one margin step per axis
	public void updateCamera(int kind, int id, int boundX, int boundY, int boundW, int boundH) {
		setTarget((byte) kind, id);
		// The non-kind-3 path may leave a margin at 0, which would freeze scrolling, so 0 falls
		// back to defaultMargin.
		this.marginX = (this.marginX == 0) ? this.defaultMargin : this.marginX;
		this.marginY = (this.marginY == 0) ? this.defaultMargin : this.marginY;
		// Steps are capped below a tile: with tileSize 16, a margin of 20 becomes 14.
		this.marginX = (this.marginX >= GameCanvas.tileSize) ? (byte) (GameCanvas.tileSize - 2) : this.marginX;
		this.marginY = (this.marginY >= GameCanvas.tileSize) ? (byte) (GameCanvas.tileSize - 2) : this.marginY;
		// With margin 8 and bound edge 100, a right edge at 105 scrolls by 5 and one at 130
		// scrolls by 8. Left overshoot scrolls negatively the same way, and a target inside the
		// bounds gets 0.
		if (this.targetX + this.tilesWide > boundX + boundW
				&& GameUtil.abs(this.targetX + this.tilesWide - (boundX + boundW)) > this.marginX) {
			setOffsetX(this.marginX);
		} else if (this.targetX + this.tilesWide > boundX + boundW
				&& GameUtil.abs(this.targetX + this.tilesWide - (boundX + boundW)) <= this.marginX) {
			setOffsetX(GameUtil.abs(this.targetX + this.tilesWide - (boundX + boundW)));
		} else if (this.targetX < boundX && GameUtil.abs(this.targetX - boundX) > this.marginX) {
			setOffsetX(-this.marginX);
		} else if (this.targetX < boundX && GameUtil.abs(this.targetX - boundX) <= this.marginX) {
			setOffsetX(-GameUtil.abs(this.targetX - boundX));
		} else {
			setOffsetX(0);
		}
		// Same four-way choice as the X axis, using tilesHigh, boundH and marginY.
		if (this.targetY + this.tilesHigh > boundY + boundH
				&& GameUtil.abs(this.targetY + this.tilesHigh - (boundY + boundH)) > this.marginY) {
			setOffsetY(this.marginY);
		} else if (this.targetY + this.tilesHigh > boundY + boundH
				&& GameUtil.abs(this.targetY + this.tilesHigh - (boundY + boundH)) <= this.marginY) {
			setOffsetY(GameUtil.abs(this.targetY + this.tilesHigh - (boundY + boundH)));
		} else if (this.targetY < boundY && GameUtil.abs(this.targetY - boundY) > this.marginY) {
			setOffsetY(-this.marginY);
		} else if (this.targetY < boundY && GameUtil.abs(this.targetY - boundY) <= this.marginY) {
			setOffsetY(-GameUtil.abs(this.targetY - boundY));
		} else {
			setOffsetY(0);
		}
		// The offsets set above only take effect through apply.
		apply();
	}

	public void scrollToTile(int tileX, int tileY, int scale) {
		// The view size in tiles is held in a byte, so screenWidth / scale must stay within 127.
		byte viewW = (byte) (GameCanvas.screenWidth / scale);
		byte viewH = (byte) (GameCanvas.screenHeight / scale);
		// Start half a view to the left, so a 176-pixel screen at scale 16 (11 tiles) puts tile 20
		// at the centre with startX 15.
		int startX = tileX - (viewW >> 1);
		int startY = tileY - (viewH >> 1);
		// The right and bottom clamps run before the zero clamps, so on a map smaller than the
		// view the start ends at 0.
		if (startX + viewW >= Background.getMapWidth() / scale - 2) {
			startX = Background.getMapWidth() / scale - 2 - viewW;
		}
		if (startX <= 0) {
			startX = 0;
		}
		if (startY + viewH >= Background.getMapHeight() / scale - 2) {
			startY = Background.getMapHeight() / scale - 2 - viewH;
		}
		if (startY <= 0) {
			startY = 0;
		}
		// Converts back from tiles to pixels for the background position.
		Background.setPosition(startX * scale, startY * scale);
	}
}
