package engine.logic.script;

import java.io.IOException;
import java.util.Vector;

import engine.core.io.ResourceReader;

/**
 * One line of a plain text data file (the script, the task list): its whole numbers and its quoted
 * strings, each kept in the order they appear.
 * <p>
 * File format: UTF-8 text, one record a line. Tokens are separated by spaces or tabs: a whole
 * number (may be negative) or a string in single quotes ('Hello there', no escapes; it may hold
 * spaces and '#'). A '#' outside a string starts a comment that runs to the end of the line; lines
 * with no token are skipped.
 */
public class ScriptFile {
	/** The line's numbers, in order. */
	public final int[] ints;
	/** The line's quoted strings, in order. */
	public final String[] strings;

	ScriptFile(int[] ints, String[] strings) {
		this.ints = ints;
		this.strings = strings;
	}

	/**
	 * Reads the resource {@code name} (e.g. "/script.txt"). Throws IllegalArgumentException naming
	 * the resource and line when the resource is missing or a token is neither a number nor a
	 * closed string.
	 */
	public static ScriptFile[] read(String name) {
		String text;
		try {
			byte[] data = ResourceReader.readAll(name);
			if (data == null) {
				throw new IllegalArgumentException("missing resource " + name);
			}
			text = new String(data, "UTF-8");
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + name + ": " + e.getMessage());
		}
		Vector lines = new Vector();
		int start = 0;
		int lineNumber = 0;
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			lineNumber++;
			ScriptFile line = parse(text.substring(start, end), name + ":" + lineNumber);
			if (line != null) {
				lines.addElement(line);
			}
			start = end + 1;
		}
		ScriptFile[] result = new ScriptFile[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Parses one line; null when it holds no token. */
	static ScriptFile parse(String line, String where) {
		int[] ints = new int[8];
		int count = 0;
		Vector strings = new Vector();
		int i = 0;
		int length = line.length();
		while (i < length) {
			char c = line.charAt(i);
			if (c == '#') {
				break;
			}
			if (c == ' ' || c == '\t' || c == '\r') {
				i++;
			} else if (c == '\'') {
				int close = line.indexOf('\'', i + 1);
				if (close < 0) {
					throw new IllegalArgumentException(where + ": unclosed string");
				}
				strings.addElement(line.substring(i + 1, close));
				i = close + 1;
			} else {
				int end = i;
				while (end < length && " \t\r#'".indexOf(line.charAt(end)) < 0) {
					end++;
				}
				if (count == ints.length) {
					int[] grown = new int[2 * count];
					System.arraycopy(ints, 0, grown, 0, count);
					ints = grown;
				}
				try {
					ints[count++] = Integer.parseInt(line.substring(i, end));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(where + ": not a number: " + line.substring(i, end));
				}
				i = end;
			}
		}
		if (count == 0 && strings.isEmpty()) {
			return null;
		}
		int[] numbers = new int[count];
		System.arraycopy(ints, 0, numbers, 0, count);
		String[] texts = new String[strings.size()];
		strings.copyInto(texts);
		return new ScriptFile(numbers, texts);
	}
}
