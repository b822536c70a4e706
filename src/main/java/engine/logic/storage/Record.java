package engine.logic.storage;

/**
 * The game's side of the saved game, registered with {@link Database#register(Record)} by the
 * scene (a default-package class, which can reach the game's values and Boot's record stores).
 */
public interface Record {
	/**
	 * The values to save at checkpoint {@code checkpoint}: an array indexed by Database.LEVEL,
	 * PLAYER, ITEMS, SKILLS and TASKS (see {@link Database}); a null section is saved empty.
	 */
	int[][] collect(int checkpoint);

	/** Stores {@code data} as record {@code record} of record store {@code store} (Boot.writeRecord). */
	void write(byte store, int record, byte[] data);

	/** Record {@code record} of record store {@code store} (Boot.readRecord); null or [-1] when there is none. */
	byte[] read(byte store, int record);
}
