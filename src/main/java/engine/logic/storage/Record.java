package engine.logic.storage;

/**
 * The game's side of the saved game, registered with Database.register by the scene (a
 * default-package class, which can reach the game's values and Boot's record stores).
 */
public interface Record {
	/** The values to save at a checkpoint, indexed by Database.LEVEL, PLAYER, ITEMS, SKILLS and TASKS. */
	int[][] collect(int checkpoint);

	/** Stores data as a record of a record store (Boot.writeRecord). */
	void write(byte store, int record, byte[] data);

	/** A record of a record store (Boot.readRecord). */
	byte[] read(byte store, int record);
}
