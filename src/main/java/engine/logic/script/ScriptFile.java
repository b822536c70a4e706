package engine.logic.script;

import java.util.Vector;

import engine.gfx.ResourceLoader;

/**
 * One line of a plain text data file (the script, the task list, the level's entities): its whole
 * numbers and its quoted strings, each kept in the order they appear.
 *
 * File format: UTF-8 text, one record a line: the numbers (the first one leads the record) and the
 * strings in single quotes ('Hello there', no escapes; it may hold spaces and '#'), separated by
 * spaces. A '#' outside a string starts a comment that runs to the end of the line; lines with no
 * number are skipped.
 */
public class ScriptFile {
	public final int[] ints;
	public final String[] strings;

	ScriptFile(int[] ints, String[] strings) {
		this.ints = ints;
		this.strings = strings;
	}

	/** Reads the resource name (e.g. "/script.txt"). */
	public static ScriptFile[] read(String name) {
		String[] lines = ResourceLoader.readLines(name);
		Vector records = new Vector();
		for (int i = 0; i < lines.length; i++) {
			ScriptFile line = parse(lines[i]);
			if (line != null) {
				records.addElement(line);
			}
		}
		ScriptFile[] result = new ScriptFile[records.size()];
		records.copyInto(result);
		return result;
	}

	/** Parses one line; null when it holds no number. */
	private static ScriptFile parse(String line) {
		int length = line.length();
		// A line holds at most as many numbers as it has characters, so this buffer cannot
		// overflow.
		int[] ints = new int[length];
		int count = 0;
		Vector strings = new Vector();
		int i = 0;
		while (i < length) {
			char c = line.charAt(i);
			// A '#' is checked only between tokens; a '#' inside a string is passed over by the
			// quote branch.
			if (c == '#') {
				break;
			}
			if (c == ' ') {
				i++;
			} else if (c == '\'') {
				// Every opening quote needs a closing quote on the same line, or substring throws.
				// '' gives an empty string.
				int close = line.indexOf('\'', i + 1);
				strings.addElement(line.substring(i + 1, close));
				i = close + 1;
			} else {
				int end = i;
				// A number runs to the next space; only spaces separate tokens, and a token that
				// is not a whole number throws NumberFormatException.
				while (end < length && line.charAt(end) != ' ') {
					end++;
				}
				ints[count++] = Integer.parseInt(line.substring(i, end));
				i = end;
			}
		}
		// Lines with only strings or only a comment hold no record.
		if (count == 0) {
			return null;
		}
		int[] numbers = new int[count];
		// The buffer is cut to the numbers actually found.
		System.arraycopy(ints, 0, numbers, 0, count);
		String[] texts = new String[strings.size()];
		strings.copyInto(texts);
		return new ScriptFile(numbers, texts);
	}
}
