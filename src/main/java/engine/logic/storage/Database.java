package engine.logic.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved game (the checkpoint save of script command 13): {@code open(checkpoint, MODE_WRITE)},
 * {@code save("/mission.dat", checkpoint)} (collects the game's values through the registered
 * {@link Record} and encodes them), {@code close(checkpoint)} (writes them). {@link #load(String)}
 * reads them back for a continue.
 * <p>
 * <b>Names</b>: "/mission.dat" is the mission save, kept as record 1 of record store 2, which is where
 * MenuScreen's continue looks (Boot.readRecord((byte) 2, 1)). No other name is known. With a save,
 * close() also writes {1} as record 1 of store 1, the mark by which the menu knows a game was saved.
 * <p>
 * <b>Byte layout</b> (DataOutputStream, big-endian):
 * <pre>
 * u8  version = 1      (MenuScreen reads a first byte of -1 as "no saved game")
 * u8  section count
 * per section: u16 length n, then n x s32 value
 * </pre>
 * <b>Sections</b> (index = constant below; the scene, which collects and restores them, documents
 * the order of the values inside PLAYER and ITEMS):
 * <ul>
 * <li>{@link #LEVEL}: map id, checkpoint id (the checkpoint's entity id on the panel layer)</li>
 * <li>{@link #PLAYER}: the player's stats</li>
 * <li>{@link #ITEMS}: the inventory (gold, then the item counts)</li>
 * <li>{@link #SKILLS}: the skill table, one SaveData entry (GameScreen.loadEntry(r)) per row r:
 * kind, amount, slot, count</li>
 * <li>{@link #TASKS}: the task list left (app.base.data.Database.saveState())</li>
 * </ul>
 */
public class Database {
	public static final byte MODE_WRITE = 1;
	public static final int LEVEL = 0;
	public static final int PLAYER = 1;
	public static final int ITEMS = 2;
	public static final int SKILLS = 3;
	public static final int TASKS = 4;
	private static final int SECTIONS = 5;
	private static final byte VERSION = 1;
	/** Record 1 of store 1 once a game was saved: the menu then offers Continue. */
	private static final byte[] SAVED_MARK = { 1 };

	private static Record record;
	/** The checkpoint of the open save; -1 when none is open. */
	private static int openId = -1;
	private static byte[] pending;
	private static int[] pendingSlot;

	/** The scene registers its side of the save here (null unregisters). */
	public static void register(Record hook) {
		record = hook;
	}

	/** Opens a save of checkpoint {@code id}; MODE_WRITE is the only mode. */
	public static void open(int id, byte mode) {
		if (mode != MODE_WRITE) {
			throw new IllegalArgumentException("mode " + mode);
		}
		if (record == null) {
			throw new IllegalStateException("no Record registered");
		}
		openId = id;
		pending = null;
		pendingSlot = null;
	}

	/** Collects and encodes the game's values under {@code name}, for the save opened for {@code id}. */
	public static void save(String name, int id) {
		if (id != openId) {
			throw new IllegalStateException("save " + id + " is not open");
		}
		pendingSlot = slotOf(name);
		pending = encode(record.collect(id));
	}

	/** Writes what save() encoded, and the saved mark, and closes the save; nothing is written without a save(). */
	public static void close(int id) {
		if (id != openId) {
			throw new IllegalStateException("save " + id + " is not open");
		}
		if (pending != null) {
			record.write((byte) pendingSlot[0], pendingSlot[1], pending);
			record.write((byte) 1, 1, SAVED_MARK);
		}
		openId = -1;
		pending = null;
		pendingSlot = null;
	}

	/** The sections saved under {@code name}, or null when there is no (readable) save. */
	public static int[][] load(String name) {
		int[] slot = slotOf(name);
		return decode(record.read((byte) slot[0], slot[1]));
	}

	/** {store, record} of a save name. */
	private static int[] slotOf(String name) {
		if ("/mission.dat".equals(name)) {
			return new int[] {2, 1};
		}
		throw new IllegalArgumentException("unknown save " + name);
	}

	/** The byte layout of the class comment; a null section is written empty. */
	public static byte[] encode(int[][] sections) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(VERSION);
			out.writeByte(sections.length);
			for (int s = 0; s < sections.length; s++) {
				int[] values = sections[s] == null ? new int[0] : sections[s];
				out.writeShort(values.length);
				for (int i = 0; i < values.length; i++) {
					out.writeInt(values[i]);
				}
			}
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return bytes.toByteArray();
	}

	/**
	 * The sections of {@code data} (at least SECTIONS of them, missing ones empty), or null when data
	 * is null, empty, marked "none" (-1), of another version or cut short.
	 */
	public static int[][] decode(byte[] data) {
		if (data == null || data.length < 2 || data[0] != VERSION) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			in.readByte();
			int count = in.readUnsignedByte();
			int[][] sections = new int[Math.max(count, SECTIONS)][];
			for (int s = 0; s < sections.length; s++) {
				int length = s < count ? in.readUnsignedShort() : 0;
				sections[s] = new int[length];
				for (int i = 0; i < length; i++) {
					sections[s][i] = in.readInt();
				}
			}
			return sections;
		} catch (IOException e) {
			return null;
		}
	}
}
