package engine.logic.script;

/**
 * What the script runner ({@link CommandMenu}) calls on the game: the game carries out one script
 * command at a time (KeyHandler implements it).
 */
public interface CommandListener {
	/**
	 * Carries out script command number {@code command}; its arguments are the runner's
	 * {@code getInt(i)} / {@code getString(i)}. Called again every frame until it answers true:
	 * true means the command has finished and the runner goes on to the next one.
	 */
	boolean handleKey(int command);

	/**
	 * Called by the runner before it hands a new command, so per-command counters start from 0.
	 */
	void reset();
}
