package engine.gfx;

import java.io.IOException;
import java.util.Vector;

import engine.core.io.ResourceReader;

/**
 * Reads the game's small text resources: the palette and line lists.
 * <p>
 * Palette file (pt.plte): one colour a line as six hex digits RRGGBB; empty lines and lines that
 * start with '#' are skipped. Entry n is the box colour of text style n (BoardUtil.setStyle).
 */
public class ResourceLoader {
	private static int[] palette = new int[0];

	/**
	 * Loads the palette; a missing or unreadable file leaves it empty. GameCanvas passes the name
	 * without a leading '/': resources are looked up from the root either way.
	 */
	public static void loadPalette(String path) {
		String[] lines = readLines(path);
		int[] colours = new int[lines.length];
		try {
			for (int i = 0; i < lines.length; i++) {
				colours[i] = Integer.parseInt(lines[i], 16);
			}
		} catch (NumberFormatException e) {
			colours = new int[0];
		}
		palette = colours;
	}

	/** The palette colour at index, or the fallback when the palette has no such entry. */
	public static int colour(int index, int fallback) {
		if (index < 0 || index >= palette.length) {
			return fallback;
		}
		return palette[index];
	}

	/**
	 * The trimmed lines of a text resource (UTF-8) without empty lines and '#' comments; an empty
	 * array if the resource is missing.
	 */
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			String name = path.startsWith("/") ? path : "/" + path;
			byte[] data = ResourceReader.readAll(name);
			if (data != null) {
				String text = new String(data, "UTF-8");
				int start = 0;
				while (start <= text.length()) {
					int end = text.indexOf('\n', start);
					if (end < 0) {
						end = text.length();
					}
					String line = text.substring(start, end).trim();
					if (line.length() > 0 && line.charAt(0) != '#') {
						lines.addElement(line);
					}
					start = end + 1;
				}
			}
		} catch (IOException e) {
			lines.removeAllElements();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
