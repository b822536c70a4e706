package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.gfx.ResourceLoader;

/**
 * The text box: lays a text out in a box of a given size and draws it a page at a time.
 *
 * "#r" in a text is a line break; a line longer than the box wraps at the character that does not
 * fit (by the font's character widths); the lines that do not fit in the box's height go on further
 * pages. The menu lays a page out only while isOpen() is true, so that the page survives between
 * frames: drawText makes the box "not open", close() makes the next drawText lay out afresh.
 * In the level, the script's dialogue commands clear() the box and lay a line out in it; the scene
 * draws it with drawAt every frame.
 */
public class BoardUtil {
	/** Space between the box's edge and its text. */
	private static final int PAD = 2;
	/** Space between two lines. */
	private static final int LINE_GAP = 2;
	/** Palette index of the box color. */
	private static int style;

	private final Font font;
	private int boxWidth;
	private String[] lines = new String[0];
	private int linesPerPage = 1;
	private int page;
	private int textColor;
	private boolean centered;
	private boolean open = true;
	private boolean shown = true;

	/** A box of the given size (the size drawText gives replaces it). */
	public BoardUtil(Font font, int width, int height) {
		this.font = font;
		setSize(width, height);
	}

	private void setSize(int width, int height) {
		boxWidth = width;
		// n lines take 2 * PAD + n * lineHeight - LINE_GAP pixels, solved here for n. With font
		// height 12 (line height 14) and a height of 30: (30 - 4 + 2) / 14 = 2. There is always at
		// least one line, even in a box too small for it.
		linesPerPage = Math.max(1, (height - 2 * PAD + LINE_GAP) / getLineHeight());
	}

	/** Picks the box color: the palette entry at the style's index. */
	public static void setStyle(int textStyle) {
		style = textStyle;
	}

	/**
	 * Lays the text out in a box of the given size and shows its first page: the lines are centered
	 * when centered is set; a maxHeight above 0 caps the box height.
	 */
	public void drawText(String text, int width, int height, boolean centered, int maxHeight, int color) {
		setSize(width, maxHeight > 0 && height > maxHeight ? maxHeight : height);
		this.centered = centered;
		this.textColor = color;
		// Padding on both sides is taken off the wrap width.
		this.lines = layout(text, width - 2 * PAD);
		this.page = 0;
		this.open = false;
	}

	private String[] layout(String text, int width) {
		Vector result = new Vector();
		int start = 0;
		// <= lays out a piece after the last "#r" too, so "a#r" gives "a" and an empty line, and
		// "" gives one empty line.
		while (start <= text.length()) {
			int end = text.indexOf("#r", start);
			if (end < 0) {
				end = text.length();
			}
			wrap(text.substring(start, end), width, result);
			start = end + 2;
		}
		String[] laidOut = new String[result.size()];
		result.copyInto(laidOut);
		return laidOut;
	}

	/** Adds the line, broken where the next character would pass the width (at least one a line). */
	private void wrap(String line, int width, Vector result) {
		int from = 0;
		int used = 0;
		for (int i = 0; i < line.length(); i++) {
			int w = font.charWidth(line.charAt(i));
			// i > from keeps at least one character a line, even one wider than the box.
			if (used + w > width && i > from) {
				result.addElement(line.substring(from, i));
				from = i;
				used = 0;
			}
			used += w;
		}
		// An empty piece still adds "", so "#r#r" leaves a blank line.
		result.addElement(line.substring(from));
	}

	/** Draws the current page with the box's top-left corner at (x, y); nothing when empty or hidden. */
	public void drawAt(Graphics g, int x, int y) {
		if (!shown || lines.length == 0) {
			return;
		}
		int first = page * linesPerPage;
		// The last page may hold fewer lines.
		int last = Math.min(lines.length, first + linesPerPage);
		// The palette must be loaded before a box is drawn.
		g.setColor(ResourceLoader.color(style));
		g.fillRect(x, y, boxWidth, getBoxHeight());
		g.setColor(textColor);
		g.setFont(font);
		for (int i = first; i < last; i++) {
			// Centring uses the whole box width, padding included; a line wider than the box
			// starts left of it.
			int left = centered ? x + (boxWidth - font.stringWidth(lines[i])) / 2 : x + PAD;
			g.drawString(lines[i], left, y + PAD + (i - first) * getLineHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Empties the box and shows it, ready for the next line. */
	public void clear() {
		lines = new String[0];
		page = 0;
		open = true;
		// Unlike close(), clear() also shows the box again after refresh() hid it.
		shown = true;
	}

	/** Empties the box when a page or state is left, so that the next drawText lays out afresh. */
	public void close() {
		lines = new String[0];
		page = 0;
		open = true;
	}

	/** A change of game state: the box starts empty and shown. */
	public void reset() {
		clear();
	}

	/** A hint takes the box's place: the box hides its text until the next clear(). */
	public void refresh() {
		shown = false;
	}

	/** True when the next drawText lays out afresh (after close, clear or reset). */
	public boolean isOpen() {
		return open;
	}

	/** True while the box is shown (from clear() until a hint hides it). */
	public boolean isVisible() {
		return shown;
	}

	public void nextPage() {
		if (page < getPageCount() - 1) {
			page++;
		}
	}

	public void prevPage() {
		if (page > 0) {
			page--;
		}
	}

	/** The current page, counted from 1. */
	public int getPage() {
		return page + 1;
	}

	public int getPageCount() {
		// Rounds up: 5 lines at 2 a page give (5 + 1) / 2 = 3 pages. Empty text still counts as
		// one page.
		return Math.max(1, (lines.length + linesPerPage - 1) / linesPerPage);
	}

	/** The width of one full-width character of the box's font. */
	public int getWidth() {
		return font.charWidth('\u56fd');
	}

	/** The height of a character of the box's font. */
	public int getHeight() {
		return font.getHeight();
	}

	/** The distance between two laid-out lines. */
	public int getLineHeight() {
		return font.getHeight() + LINE_GAP;
	}

	public int getBoxWidth() {
		return boxWidth;
	}

	/** The height the current page takes: its lines and the padding. */
	private int getBoxHeight() {
		if (lines.length == 0) {
			return 0;
		}
		int count = Math.min(linesPerPage, lines.length - page * linesPerPage);
		// With a line height of 14, two lines give 4 + 28 - 2 = 30, the height setSize allowed 2
		// lines in.
		return 2 * PAD + count * getLineHeight() - LINE_GAP;
	}
}
