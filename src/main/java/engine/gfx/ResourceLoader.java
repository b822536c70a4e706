package engine.gfx;

import java.io.IOException;
import java.util.Vector;

import engine.core.io.ResourceReader;

/**
 * Reads the game's small text resources: the palette and line lists.
 *
 * Palette file (pt.plte): one color a line as six hex digits RRGGBB. Entry n is the box color of
 * text style n (BoardUtil.setStyle).
 */
public class ResourceLoader {
	private static int[] palette;

	/** GameCanvas passes the name without a leading '/': resources are looked up from the root either way. */
	public static void loadPalette(String path) {
		String[] lines = readLines(path);
		palette = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			// Radix 16: "5080C0" gives 0x5080C0; a line that is not hex throws
			// NumberFormatException.
			palette[i] = Integer.parseInt(lines[i], 16);
		}
	}

	public static int color(int index) {
		// palette is null until loadPalette runs, and an index past the last line throws.
		return palette[index];
	}

	/** The trimmed lines of a text resource (UTF-8), empty lines left out. */
	public static String[] readLines(String path) {
		Vector lines = new Vector();
		try {
			// A name without a leading '/' would be looked up in ResourceReader's package, so the
			// slash is added to resolve it from the jar's root.
			String text = new String(ResourceReader.readAll(path.startsWith("/") ? path : "/" + path), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				// Lines are split at '\n' only; the trim below removes the '\r' of CRLF files.
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				if (line.length() > 0) {
					lines.addElement(line);
				}
				// On the last line, end is the text's length, so start passes it and the loop
				// ends.
				start = end + 1;
			}
		} catch (IOException e) {
			// A failed read gives an empty array, not an exception.
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
