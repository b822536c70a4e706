package engine.logic.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved game (the checkpoint save of script command 13): open, save (collects the game's
 * values through the registered Record and encodes them), close (writes them); load reads them back
 * for a continue. "/mission.dat", the only save, is record 1 of record store 2, where MenuScreen's
 * continue looks; close also writes {1} as record 1 of store 1, by which the menu knows a game was
 * saved.
 *
 * Bytes (DataOutputStream): the section count, then per section a 16-bit length n and n 32-bit
 * values. The sections are LEVEL (map id, checkpoint id), PLAYER, ITEMS, SKILLS and TASKS; the scene
 * fills them (ChatScene.collect).
 */
public class Database {
	public static final int LEVEL = 0;
	public static final int PLAYER = 1;
	public static final int ITEMS = 2;
	public static final int SKILLS = 3;
	public static final int TASKS = 4;

	private static Record record;
	private static byte[] pending;

	/** The scene registers its side of the save here (null unregisters). */
	public static void register(Record hook) {
		record = hook;
	}

	/** Opens a save of checkpoint id (mode 1, write, the only mode): nothing to do before save() collects. */
	public static void open(int id, byte mode) {
	}

	/** Collects and encodes the game's values at checkpoint id. */
	public static void save(String name, int id) {
		// record must be registered before a save. The bytes are only kept here; nothing is stored
		// until close().
		pending = encode(record.collect(id));
	}

	/** Writes what save() encoded, and the saved mark. */
	public static void close(int id) {
		// The save goes first to record 1 of store 2, and then the mark the menu checks goes to
		// store 1.
		record.write((byte) 2, 1, pending);
		record.write((byte) 1, 1, new byte[] { 1 });
	}

	/** The sections saved under name. */
	public static int[][] load(String name) {
		// name is not read: there is only the one save.
		return decode(record.read((byte) 2, 1));
	}

	private static byte[] encode(int[][] sections) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// writeByte keeps the low 8 bits and writeShort 16, so at most 255 sections of at most
			// 65535 values. Five sections of 2 values take 1 + 5 * 2 + 10 * 4 = 51 bytes.
			out.writeByte(sections.length);
			for (int s = 0; s < sections.length; s++) {
				out.writeShort(sections[s].length);
				for (int i = 0; i < sections[s].length; i++) {
					out.writeInt(sections[s][i]);
				}
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

	private static int[][] decode(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[][] sections = null;
		try {
			// The counts are read unsigned, to match how they were written. On truncated data the
			// sections read so far are returned, with zeros for missing values and null for
			// missing sections.
			sections = new int[in.readUnsignedByte()][];
			for (int s = 0; s < sections.length; s++) {
				sections[s] = new int[in.readUnsignedShort()];
				for (int i = 0; i < sections[s].length; i++) {
					sections[s][i] = in.readInt();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sections;
	}
}
