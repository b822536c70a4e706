package engine.logic.script;

/**
 * The level's script and its runner, plus the notice box the game fills through it.
 *
 * The script (/script.txt, the ScriptFile format) holds one command a line: the command number, its
 * int arguments (getInt(0) is the first after the command) and its string arguments (getString).
 * Commands are numbered from 0 in the order of their lines; start(from, to) runs such a range. Each
 * frame the scene calls update(), which hands the current command to the listener (KeyHandler)
 * until that answers true, then moves on; the run ends after the range's last command or when a
 * command calls reset().
 *
 * Command 26 "26 goal arg ..." the runner carries out itself: it sets the goal and holds (runs
 * nothing) until the game clears it with setCurrentId(0). The goal is an NPC type the player must
 * reach (e.g. 109), 1 for a type-1 unit whose group value is params.valueAt(1), or a boss type
 * 112..114 that may not die meanwhile (getLockedType).
 *
 * The notice is a title, lines of text, a hint and item lines (KeyHandler.addEntry fills it when a
 * task hands its reward); the scene draws it while hasNotice() and drops it with clearInput().
 */
public class CommandMenu {
	private static final int GOAL_COMMAND = 26;
	private CommandListener listener;
	private boolean enabled;

	private ScriptFile[] commands;
	private boolean running;
	private int current;
	private int last;
	/** True once the current command was announced to the listener (listener.reset()). */
	private boolean started;
	/** Counts starts and resets, so update() sees when a command changed the run under it. */
	private int runCount;

	private int goal;
	private boolean active;
	/** The int arguments of the command that set the goal. */
	public final Params params = new Params();

	private String title;
	private String hint;
	private String[] lines = new String[0];
	private final String[] items;
	private int itemCount;

	/** KeyHandler starts it disabled (load enables it); maxLines and margin belong to the notice the scene draws. */
	public CommandMenu(CommandListener listener, boolean enabled, int maxLines, int maxItems, int margin) {
		this.listener = listener;
		this.enabled = enabled;
		// maxItems bounds the notice's items: one addItem past it throws
		// ArrayIndexOutOfBoundsException.
		this.items = new String[maxItems];
	}

	/** Reads the level's script from the resource, stops any run and enables the runner. */
	public void load(String resource) {
		this.commands = ScriptFile.read(resource);
		// The old run stops before the runner is enabled, so the new script never continues an
		// index from the old one.
		reset();
		this.enabled = true;
	}

	/** Runs commands from to to (both included), replacing any run; a goal hold is dropped. */
	public void start(int from, int to) {
		this.current = from;
		this.last = to;
		this.running = true;
		this.started = false;
		// The new count tells an update() that is inside handleKey that its run was replaced.
		this.runCount++;
		setActive(false);
	}

	/** One frame of the script: see the class comment. */
	public void update() {
		// Every command that answers true at once runs in this frame; the loop stops at a command
		// that holds, at a goal, or while disabled.
		while (this.enabled && this.running && !this.active) {
			// The listener is reset once per command, not every frame, so its per-command counters
			// survive the frames a command repeats.
			if (!this.started) {
				this.started = true;
				this.listener.reset();
			}
			// A snapshot taken before the command, to detect start() or reset() called from within
			// it.
			int run = this.runCount;
			// ints[0] of a line is the command number; its arguments follow it.
			int command = this.commands[this.current].ints[0];
			if (command == GOAL_COMMAND) {
				// The runner then moves past this command before the hold stops the loop, so
				// clearing the goal resumes at the next command. A goal argument of 0 sets no
				// hold.
				setCurrentId(getInt(0));
			} else if (!this.listener.handleKey(command)) {
				return;
			}
			// A command that started or ended a run must not advance current, which now belongs to
			// the new run.
			if (run != this.runCount || !this.running) {
				return;
			}
			this.started = false;
			if (++this.current > this.last) {
				this.running = false;
			}
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	/** Ends the run (script command 9) and drops a goal hold. */
	public void reset() {
		this.running = false;
		this.started = false;
		this.runCount++;
		setActive(false);
	}

	/** While disabled, update() runs nothing; the run stays where it is. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Drops the listener, the script and the notice (KeyHandler.release): nothing runs afterwards. */
	public void release() {
		// release clears the notice and the script, and leaves the listener null; update() runs
		// nothing afterwards because enabled is false.
		reset();
		this.listener = null;
		this.enabled = false;
		this.commands = null;
		clearInput();
	}

	/** Int argument i of the current command. */
	public int getInt(int i) {
		// i + 1 skips the command number in ints[0].
		return this.commands[this.current].ints[i + 1];
	}

	/** String argument i of the current command. */
	public String getString(int i) {
		return this.commands[this.current].strings[i];
	}

	/** The goal the script holds on (0: none). */
	public int getCurrentId() {
		return this.goal;
	}

	/** Sets the goal and holds the runner until it is cleared; 0 clears it. The current command's int arguments become params. */
	public void setCurrentId(int goal) {
		if (goal == 0) {
			setActive(false);
			return;
		}
		this.goal = goal;
		this.active = true;
		// Every int after the command number is copied, the goal included: "26 1 7" gives goal 1
		// and params {1, 7}, so the group value is valueAt(1) = 7.
		int[] values = new int[this.commands[this.current].ints.length - 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = getInt(i);
		}
		this.params.values = values;
	}

	/** True while the runner holds on a goal. */
	public boolean isActive() {
		return this.active;
	}

	/** false releases the hold and clears the goal. */
	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			// A released hold never leaves a stale goal for getCurrentId or getLockedType.
			this.goal = 0;
		}
	}

	/** The boss type (112..114) the script holds on, which may not die meanwhile; 0 otherwise. */
	public int getLockedType() {
		// Only while holding, and only for goals 112 to 114.
		return this.active && this.goal >= 112 && this.goal <= 114 ? this.goal : 0;
	}

	/** The int arguments of the command that set the goal. */
	public static class Params {
		int[] values;

		public int valueAt(int i) {
			return this.values[i];
		}
	}

	/** Sets the notice text. */
	public void loadText(String text) {
		// The text becomes the only line; an earlier text is replaced, not appended to.
		this.lines = new String[] { text };
	}

	/** Sets the notice's hint line (e.g. which key closes it). */
	public void loadHint(String text) {
		this.hint = text;
	}

	public void loadTitle(String text) {
		this.title = text;
	}

	public void addItem(String item) {
		this.items[this.itemCount++] = item;
	}

	/** Drops the notice (the player has read it, or a new level starts). */
	public void clearInput() {
		this.title = null;
		this.hint = null;
		this.lines = new String[0];
		// Only the count is reset; the item slots are reused by later addItem calls.
		this.itemCount = 0;
	}

	public boolean hasNotice() {
		return this.title != null || this.hint != null || this.lines.length > 0 || this.itemCount > 0;
	}

	public String getTitle() {
		return this.title;
	}

	public String getHint() {
		return this.hint;
	}

	public int getLineCount() {
		return this.lines.length;
	}

	public String getLine(int i) {
		return this.lines[i];
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public String getItem(int i) {
		return this.items[i];
	}
}
