import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.gfx.ResourceLoader;

/**
 * The game's record stores (MIDP RecordStore, kept by the phone between runs). Stores are numbered
 * from 1 in the order of the names in the resource "zt" (one name a line, '#' comments):
 * store 1 record 1 is {1} once a game has been saved (the menu then puts its cursor on Continue),
 * store 2 record 1 is the saved game that Continue loads, store 3 is spare.
 */
public class Boot {
	private static String[] storeNames = new String[0];

	/** Reads the store names from the resource. */
	public static void load(String path) {
		storeNames = ResourceLoader.readLines(path);
	}

	/**
	 * Opens the first count stores once, creating the missing ones when create is set, so that
	 * every later read finds them.
	 */
	public static void setMode(byte count, boolean create) {
		for (int store = 1; store <= count && store <= storeNames.length; store++) {
			try {
				RecordStore.openRecordStore(storeNames[store - 1], create).closeRecordStore();
			} catch (RecordStoreException e) {
				// a store that is missing and not created reads as empty
			}
		}
	}

	/**
	 * The bytes of a record; a missing store or record, or an empty one, reads as {-1} ("no data"),
	 * since the callers look at the first byte.
	 */
	public static byte[] readRecord(byte store, int record) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName(store), false);
			try {
				if (record <= rs.getNextRecordID() - 1) {
					data = rs.getRecord(record);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			data = null;
		}
		if (data == null || data.length == 0) {
			return new byte[] { -1 };
		}
		return data;
	}

	/**
	 * Writes a record, creating the store and any records before it (empty) as needed; false if the
	 * phone refused it.
	 */
	public static boolean writeRecord(byte store, int record, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName(store), true);
			try {
				while (rs.getNextRecordID() <= record) {
					rs.addRecord(null, 0, 0);
				}
				rs.setRecord(record, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	private static String storeName(byte store) throws RecordStoreException {
		if (store < 1 || store > storeNames.length) {
			throw new RecordStoreException("no record store " + store);
		}
		return storeNames[store - 1];
	}
}
