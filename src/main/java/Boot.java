import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.gfx.ResourceLoader;

/**
 * The game's record stores (MIDP RecordStore, kept by the phone between runs). Stores are numbered
 * from 1 in the order of the names in the resource "zt" (one name a line):
 * store 1 record 1 is {1} once a game has been saved (the menu then puts its cursor on Continue),
 * store 2 record 1 is the saved game that Continue loads, store 3 is spare.
 */
public class Boot {
	/**
	 * Indexed by store number minus 1, so store 1 is the first name in the resource; load must run
	 * before any other method here.
	 */
	private static String[] storeNames;

	/** Reads the store names from the resource. */
	public static void load(String path) {
		storeNames = ResourceLoader.readLines(path);
	}

	/**
	 * Opens the first count stores once, creating the missing ones when create is set, so that
	 * every later read finds them.
	 */
	public static void openStores(byte count, boolean create) {
		for (int store = 1; store <= count; store++) {
			try {
				// Opened with create and closed at once so the stores exist for readRecord, which
				// opens without create. count must not exceed the number of names.
				RecordStore.openRecordStore(storeNames[store - 1], create).closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/** The bytes of a record; a record not written yet reads as {-1} ("no data"), since the callers look at the first byte. */
	public static byte[] readRecord(byte store, int record) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeNames[store - 1], false);
			try {
				// Record ids start at 1, and getNextRecordID is one past the last id added. Any id
				// at or above it was never written, so it falls through to {-1}.
				if (record < rs.getNextRecordID()) {
					return rs.getRecord(record);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Also the result when the store cannot be opened or read.
		return new byte[] { -1 };
	}

	/** Writes a record, adding empty records before it as needed. */
	public static void writeRecord(byte store, int record, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeNames[store - 1], true);
			try {
				// setRecord needs an existing id, so empty records fill the gap. Example: next id
				// 1 and record 2 adds records 1 and 2, then sets record 2.
				while (rs.getNextRecordID() <= record) {
					rs.addRecord(null, 0, 0);
				}
				rs.setRecord(record, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
