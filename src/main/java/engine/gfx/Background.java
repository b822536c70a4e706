package engine.gfx;

import javax.microedition.lcdui.Graphics;

/**
 * The level's tile map and the scrolled view of it.
 *
 * The static part holds the one map of the running level and the scroll offset (the world pixel
 * at the view's top-left corner) that every layer subtracts from world coordinates when it draws.
 * The instance part is the view that Camera extends: it knows the view's size, takes one scroll
 * step per axis (setOffsetX/setOffsetY) and applies it, clamped so the view never leaves the map,
 * and paints the visible tiles.
 *
 * Map resource (/map0.txt): one line per row of tiles from the top, one character per 16-pixel
 * tile from the left, every row as long: '.' 0 nothing (entities pass and fall through it), '#' 1
 * solid ground or wall, '=' 3 a platform (entities stand on it, the player drops through it with
 * key 2 and passes it from below), '^' 55 a hazard (the player falls through it, walking units
 * turn around before it).
 */
public class Background {
	/** Tile edge in pixels; the map's cells and toRow/toColumn use it. */
	private static final int TILE_SIZE = 16;
	private static final byte EMPTY = 0;
	private static final byte SOLID = 1;
	private static final byte PLATFORM = 3;
	private static final byte HAZARD = 55;

	/** The fill color of the view and of each tile kind (a tile is drawn as a flat square). */
	private static final int SKY_COLOR = 0x5080C0;
	private static final int SOLID_COLOR = 0x806040;
	private static final int PLATFORM_COLOR = 0xC0A060;
	private static final int HAZARD_COLOR = 0xC03030;

	/** The map's tile codes as tiles[row][column]. */
	private static byte[][] tiles = new byte[0][0];
	private static int offsetX;
	private static int offsetY;
	/** False while a level is being (re)loaded or when no map is loaded: nothing is painted. */
	private static boolean active;

	private final int viewWidth;
	private final int viewHeight;
	private int stepX;
	private int stepY;
	private boolean visible;
	private int focusColumn;
	private int focusRow;

	/** A view of width x height pixels on tiles of TILE_SIZE. A hidden view paints nothing until setVisible(true). */
	public Background(int width, int height, int tileSize, boolean hidden) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.visible = !hidden;
	}

	/** Reads the map resource, makes it the level's map, puts the scroll at the top-left corner and makes the map active. */
	public static void load(String path) {
		String[] rows = ResourceLoader.readLines(path);
		// Rows are sized by the first line, so the map needs at least one non-empty line; a
		// shorter line leaves its trailing cells 0 (EMPTY).
		tiles = new byte[rows.length][rows[0].length()];
		for (int row = 0; row < rows.length; row++) {
			for (int column = 0; column < rows[row].length(); column++) {
				// Any character that is not '#', '=' or '^' becomes EMPTY.
				tiles[row][column] = codeOf(rows[row].charAt(column));
			}
		}
		// A new level always starts with the view at the map's top-left corner.
		offsetX = 0;
		offsetY = 0;
		active = true;
	}

	private static byte codeOf(char c) {
		switch (c) {
			case '#':
				return SOLID;
			case '=':
				return PLATFORM;
			case '^':
				return HAZARD;
			default:
				return EMPTY;
		}
	}

	/**
	 * The code of the tile under the world pixel (x, y). Left and right of the map and below it the
	 * answer is SOLID, so nothing walks or falls out of the map; above it the answer is EMPTY.
	 */
	public static byte getTile(int x, int y) {
		// The field is read once so the bounds checks and the lookup use the same array even if
		// load or clear replaces it.
		byte[][] map = tiles;
		int row = toRow(y);
		int column = toColumn(x);
		// Sides and bottom are checked before the top, so a pixel above and beside the map is
		// SOLID; an empty map is SOLID everywhere.
		if (column < 0 || map.length == 0 || column >= map[0].length || row >= map.length) {
			return SOLID;
		}
		if (row < 0) {
			return EMPTY;
		}
		return map[row][column];
	}

	/** The row of a y pixel; negative pixels give negative rows. */
	public static int toRow(long y) {
		// The arithmetic shift divides by 16 rounding down: y = -1 gives row -1, where y / 16
		// would give row 0 and read the top row.
		return (int) (y >> 4);
	}

	/** The column of an x pixel; negative pixels give negative columns. */
	public static int toColumn(int x) {
		// Rounds down like toRow: x = -1 gives column -1, so getTile answers SOLID there.
		return x >> 4;
	}

	public static int getMapWidth() {
		byte[][] map = tiles;
		// The width is taken from row 0; an empty map is 0 wide.
		return map.length == 0 ? 0 : map[0].length * TILE_SIZE;
	}

	public static int getMapHeight() {
		return tiles.length * TILE_SIZE;
	}

	/** The scroll: the world x at the view's left edge. A layer draws world x at x - getOffsetX(). */
	public static int getOffsetX() {
		return offsetX;
	}

	/** The scroll: the world y at the view's top edge. */
	public static int getOffsetY() {
		return offsetY;
	}

	/** Sets the scroll as given (the caller keeps it inside the map). */
	public static void setPosition(int x, int y) {
		// Unlike apply and follow, nothing is clamped here.
		offsetX = x;
		offsetY = y;
	}

	/** Whether the map is painted; load makes it active. */
	public static void setActive(boolean on) {
		active = on;
	}

	/** Forgets the map (an empty map, inactive) and puts the scroll back at 0, 0. */
	public static void clear() {
		tiles = new byte[0][0];
		offsetX = 0;
		offsetY = 0;
		active = false;
	}

	/** Restores the state before any level was loaded, freeing the map, when the game is released. */
	public static void restore() {
		clear();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Sets the tile (column, row) that follow centres the view on. */
	public void setFocus(short column, byte row) {
		this.focusColumn = column;
		this.focusRow = row;
	}

	/**
	 * Centres the view on the focus tile at once, clamped to the map. The layers given (panel,
	 * units, toolbar) need nothing from the view: they draw at getOffsetX()/getOffsetY().
	 */
	public void follow(app.core.MenuBar panel, app.core.MenuBar units, app.core.MenuBar toolbar) {
		// The focus tile's centre goes to the view's centre. With a 240-pixel view on a 640-pixel
		// map, column 30 gives 480 + 8 - 120 = 368 (inside 0..400); column 5 gives -32, clamped to
		// 0.
		offsetX = clamp(focusColumn * TILE_SIZE + TILE_SIZE / 2 - viewWidth / 2, getMapWidth() - viewWidth);
		offsetY = clamp(focusRow * TILE_SIZE + TILE_SIZE / 2 - viewHeight / 2, getMapHeight() - viewHeight);
	}

	/** The world x at the view's left edge (the scroll). */
	public int getOriginX() {
		return offsetX;
	}

	/** The world y at the view's top edge (the scroll). */
	public int getOriginY() {
		return offsetY;
	}

	/** The horizontal scroll step (pixels, negative to the left) that the next apply() takes. */
	public void setOffsetX(int step) {
		this.stepX = step;
	}

	/** The vertical scroll step (pixels, negative upwards) that the next apply() takes. */
	public void setOffsetY(int step) {
		this.stepY = step;
	}

	/** Adds the steps to the scroll, clamped so the view stays inside the map, and clears them. */
	public void apply() {
		// The steps are cleared below, so a step set once is taken once.
		offsetX = clamp(offsetX + stepX, getMapWidth() - viewWidth);
		offsetY = clamp(offsetY + stepY, getMapHeight() - viewHeight);
		stepX = 0;
		stepY = 0;
	}

	/** value kept in 0..max; a map smaller than the view keeps 0. */
	private static int clamp(int value, int max) {
		// The upper bound is applied first: a map of 160 on a view of 240 gives max -80, and the
		// lower bound then turns it into 0.
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	/**
	 * Paints the visible part of the map at the scroll into the view's rectangle at (0, 0) of g:
	 * first the sky over the whole view, then each non-empty tile. Paints nothing while the map is
	 * not active or the view is hidden. The scene calls it each frame before the sprite layers.
	 */
	public void paint(Graphics g) {
		if (!active || !visible) {
			return;
		}
		byte[][] map = tiles;
		g.setColor(SKY_COLOR);
		g.fillRect(0, 0, viewWidth, viewHeight);
		// A negative scroll cannot occur after clamping, but the first row and column are kept at
		// 0 anyway. With offsetY 40 and a view 160 high, rows 2 to 12 are painted (40 >> 4 and 199
		// >> 4).
		int firstRow = Math.max(0, toRow(offsetY));
		int lastRow = Math.min(map.length - 1, toRow(offsetY + viewHeight - 1));
		int firstColumn = Math.max(0, toColumn(offsetX));
		for (int row = firstRow; row <= lastRow; row++) {
			// Taken per row, from the row's own length.
			int lastColumn = Math.min(map[row].length - 1, toColumn(offsetX + viewWidth - 1));
			for (int column = firstColumn; column <= lastColumn; column++) {
				int color = colorOf(map[row][column]);
				// EMPTY tiles are skipped and leave the sky showing.
				if (color >= 0) {
					g.setColor(color);
					// World position minus the scroll gives the position in the view.
					g.fillRect(column * TILE_SIZE - offsetX, row * TILE_SIZE - offsetY, TILE_SIZE, TILE_SIZE);
				}
			}
		}
	}

	/** The fill color of a tile code, -1 for nothing. */
	private static int colorOf(byte code) {
		switch (code) {
			case SOLID:
				return SOLID_COLOR;
			case PLATFORM:
				return PLATFORM_COLOR;
			case HAZARD:
				return HAZARD_COLOR;
			default:
				return -1;
		}
	}
}
