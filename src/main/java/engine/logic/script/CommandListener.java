package engine.logic.script;

/**
 * What the script runner (CommandMenu) calls on the game, one script command at a time (KeyHandler
 * implements it).
 */
public interface CommandListener {
	/**
	 * Carries out script command number command; its arguments are the runner's getInt(i) and
	 * getString(i). Called again every frame until it answers true, when the runner goes on.
	 */
	boolean handleKey(int command);

	/** Called by the runner before it hands a new command, so per-command counters start from 0. */
	void reset();
}
