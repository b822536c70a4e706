package engine.logic.script;

/**
 * The level's script and its runner, plus the notice box the game fills through it.
 * <p>
 * <b>Script resource</b> (e.g. "/script.txt", format of {@link ScriptFile}): one command a line,
 * {@code number arg arg ... 'string' ...}. The first number is the command (0..37, carried out by
 * the listener, KeyHandler.handleKey, but for the goal command below); the other numbers are the command's int arguments
 * ({@link #getInt(int)}: 0 = the first number after the command) and the quoted strings its string
 * arguments ({@link #getString(int)}), each counted on its own. Commands are numbered from 0 in the
 * order of their lines (comment and blank lines are not counted); {@link #start(int, int)} runs
 * such a range.
 * <p>
 * <b>Running</b>: each frame the scene calls {@link #update()}, which hands the current command to
 * the listener until that answers true, then moves on; commands that finish at once run in the same
 * frame. The run ends after the range's last command or when a command calls {@link #reset()}.
 * <p>
 * <b>Goal hold</b>: command {@value #GOAL_COMMAND}, which the runner carries out itself (the
 * listener handles the others), sets the goal in its first argument with {@link #setCurrentId(int)}:
 * the runner then holds (runs nothing) until the game clears it with setCurrentId(0) or
 * setActive(false). The goal is an NPC type the player must reach (e.g. 109), 1 for a type-1 unit
 * whose group value is {@code params.valueAt(1)}, or a boss type 112..114 that may not die meanwhile
 * ({@link #getLockedType()}). {@link #params} are the int arguments of the command that set it.
 * <p>
 * <b>Notice</b>: a title, up to {@code maxLines} lines of text, a hint and up to {@code maxItems}
 * item lines (KeyHandler.addEntry fills it when a task hands its reward); the scene draws it while
 * {@link #hasNotice()} and drops it with {@link #clearInput()}.
 */
public class CommandMenu {
	/** The command that sets a goal: {@code 26 goal arg ...}. */
	public static final int GOAL_COMMAND = 26;
	private CommandListener listener;
	private boolean enabled;
	private final int maxLines;
	private final int maxItems;

	private ScriptFile[] commands = new ScriptFile[0];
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

	/**
	 * @param listener carries out the commands
	 * @param enabled whether {@link #update()} runs at once (KeyHandler starts it disabled;
	 *                {@link #load(String)} enables it)
	 * @param maxLines lines of notice text kept
	 * @param maxItems notice item lines kept (the oldest goes first)
	 * @param margin the original text box's margin in pixels; the scene draws the notice, so it is
	 *               not used here
	 */
	public CommandMenu(CommandListener listener, boolean enabled, int maxLines, int maxItems, int margin) {
		this.listener = listener;
		this.enabled = enabled;
		this.maxLines = maxLines;
		this.maxItems = maxItems;
		this.items = new String[maxItems];
	}

	/** Reads the level's script from the resource, stops any run and enables the runner. */
	public void load(String resource) {
		this.commands = ScriptFile.read(resource);
		reset();
		this.enabled = true;
	}

	/**
	 * Runs commands {@code from} to {@code to} (both included), replacing any run; a goal hold is
	 * dropped. A range outside the script throws IllegalArgumentException.
	 */
	public void start(int from, int to) {
		if (from < 0 || to >= this.commands.length || from > to) {
			throw new IllegalArgumentException("script range " + from + ".." + to + " of " + this.commands.length);
		}
		this.current = from;
		this.last = to;
		this.running = true;
		this.started = false;
		this.runCount++;
		setActive(false);
	}

	/** One frame of the script: see the class comment. */
	public void update() {
		while (this.enabled && this.running && !this.active && this.listener != null) {
			if (!this.started) {
				this.started = true;
				this.listener.reset();
			}
			int run = this.runCount;
			int command = this.commands[this.current].ints[0];
			if (command == GOAL_COMMAND) {
				setCurrentId(getInt(0));
			} else if (!this.listener.handleKey(command)) {
				return;
			}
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
		reset();
		this.listener = null;
		this.enabled = false;
		this.commands = new ScriptFile[0];
		clearInput();
	}

	/** Int argument {@code i} of the current command; 0 when it has none there. */
	public int getInt(int i) {
		if (!this.running) {
			return 0;
		}
		int[] ints = this.commands[this.current].ints;
		return i + 1 < ints.length && i >= 0 ? ints[i + 1] : 0;
	}

	/** String argument {@code i} of the current command; "" when it has none there. */
	public String getString(int i) {
		if (!this.running) {
			return "";
		}
		String[] strings = this.commands[this.current].strings;
		return i < strings.length && i >= 0 ? strings[i] : "";
	}

	/** The goal the script holds on (0: none). */
	public int getCurrentId() {
		return this.goal;
	}

	/**
	 * Sets the goal and holds the runner until it is cleared; 0 clears it. The current command's
	 * int arguments become {@link #params}.
	 */
	public void setCurrentId(int goal) {
		if (goal == 0) {
			setActive(false);
			return;
		}
		this.goal = goal;
		this.active = true;
		int[] values = new int[this.running ? this.commands[this.current].ints.length - 1 : 0];
		for (int i = 0; i < values.length; i++) {
			values[i] = getInt(i);
		}
		this.params.values = values;
	}

	/** True while the runner holds on a goal. */
	public boolean isActive() {
		return this.active;
	}

	/** true holds the runner (with no goal); false releases the hold and clears the goal. */
	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			this.goal = 0;
			this.params.values = new int[0];
		}
	}

	/** The boss type (112..114) the script holds on, which may not die meanwhile; 0 otherwise. */
	public int getLockedType() {
		return this.active && this.goal >= 112 && this.goal <= 114 ? this.goal : 0;
	}

	/** The int arguments of the command that set the goal. */
	public static class Params {
		int[] values = new int[0];

		/** Argument {@code i}; 0 when there is none. */
		public int valueAt(int i) {
			return i >= 0 && i < this.values.length ? this.values[i] : 0;
		}
	}

	/**
	 * Sets the notice text; '\n' separates lines. More than maxLines lines (or null) throws
	 * IllegalArgumentException and leaves the notice as it was.
	 */
	public void loadText(String text) {
		if (text == null) {
			throw new IllegalArgumentException("no text");
		}
		int count = 1;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			count++;
		}
		if (count > this.maxLines) {
			throw new IllegalArgumentException(count + " lines, at most " + this.maxLines);
		}
		String[] split = new String[count];
		int start = 0;
		for (int k = 0; k < count; k++) {
			int end = text.indexOf('\n', start);
			split[k] = end < 0 ? text.substring(start) : text.substring(start, end);
			start = end + 1;
		}
		this.lines = split;
	}

	/** Sets the notice's hint line (e.g. which key closes it). */
	public void loadHint(String text) {
		this.hint = text;
	}

	public void loadTitle(String text) {
		this.title = text;
	}

	/** Adds an item line to the notice; when maxItems are there, the oldest goes. */
	public void addItem(String item) {
		if (item == null || this.maxItems == 0) {
			return;
		}
		if (this.itemCount == this.maxItems) {
			System.arraycopy(this.items, 1, this.items, 0, this.itemCount - 1);
			this.itemCount--;
		}
		this.items[this.itemCount++] = item;
	}

	/** Drops the notice (the player has read it, or a new level starts). */
	public void clearInput() {
		this.title = null;
		this.hint = null;
		this.lines = new String[0];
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
