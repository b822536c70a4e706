package app.base.data;

import engine.logic.script.ScriptFile;

/**
 * The level's task list, in the order the player does them. Only the first task is worked on:
 * UnitAi works a talk task, GameScreen.processTurn an item task; each removes it when it is done.
 *
 * Resource (/tasks.txt, the ScriptFile format), one task a line:
 * talk task "2 kind target npc from to": kind 2; target is the number UnitAi tests to mark the NPC
 * to find; npc the entity id of the NPC to talk to; from..to the script range run after the talk.
 * item task "3 kind column row 'text' 'item'": the player must stand on tile column, feet at tile
 * row (y / 16); text and item are the reward's notice (KeyHandler.addEntry). Its target is -1.
 * Status (by target): 3 once the NPC was talked to. Progress (by kind): the turns the player has
 * stood on the current item task's spot in a row, up to 3 = found.
 */
public class Database {
	private static final int TYPE = 0;
	private static final int KIND = 1;
	private static final int TARGET = 2;
	private static final int NPC = 3;
	private static final int FROM = 4;
	private static final int TO = 5;
	private static final int COLUMN = 6;
	private static final int ROW = 7;
	/** The task's line number in the resource (counting tasks from 0): what a save keeps. */
	private static final int ORIGIN = 8;

	private static int[][] tasks = new int[0][];
	private static String[][] texts = new String[0][];
	private static int count;
	private static int[] status = new int[0];
	private static int[] progress = new int[0];

	/** Loads the level's tasks (all of them, none started). */
	public static void load(String resource) {
		ScriptFile[] lines = ScriptFile.read(resource);
		tasks = new int[lines.length][];
		texts = new String[lines.length][];
		int maxTarget = -1;
		int maxKind = -1;
		for (int i = 0; i < lines.length; i++) {
			int[] values = lines[i].ints;
			// Each task has ORIGIN + 1 ints. TARGET defaults to -1, so an item task never touches
			// status.
			int[] task = new int[ORIGIN + 1];
			task[TARGET] = -1;
			if (values[0] == 2) {
				// Type, kind, target, npc, from and to come straight from the line, so a talk line
				// needs at least six numbers.
				System.arraycopy(values, 0, task, 0, 6);
			} else {
				// Every line whose first number is not 2 is stored as an item task.
				task[TYPE] = 3;
				task[KIND] = values[1];
				task[COLUMN] = values[2];
				task[ROW] = values[3];
			}
			texts[i] = lines[i].strings;
			task[ORIGIN] = i;
			tasks[i] = task;
			maxTarget = Math.max(maxTarget, task[TARGET]);
			maxKind = Math.max(maxKind, task[KIND]);
		}
		count = lines.length;
		// status is sized by the largest target and progress by the largest kind. With no talk
		// task, status is empty; with an empty resource, both are empty and count is 0.
		status = new int[maxTarget + 1];
		progress = new int[maxKind + 1];
	}

	/** The number of tasks left. */
	public static int count() {
		return count;
	}

	/** 2 talk task, 3 item task. */
	public static int getType(int i) {
		return tasks[i][TYPE];
	}

	public static int getKind(int i) {
		return tasks[i][KIND];
	}

	/** The talk task's target number; -1 for an item task. */
	public static int getTarget(int i) {
		return tasks[i][TARGET];
	}

	public static int getScriptStart(int i) {
		return tasks[i][FROM];
	}

	public static int getScriptEnd(int i) {
		return tasks[i][TO];
	}

	/** The item task's reward text. */
	public static String getItemId(int i) {
		return texts[i][0];
	}

	/** The item task's reward item line. */
	public static String getAmount(int i) {
		return texts[i][1];
	}

	/** 3 once the NPC of the talk task with this target was talked to; 0 before. */
	public static int getStatus(int target) {
		return status[target];
	}

	/** How many turns in a row the player has stood on the spot of the current item task of this kind (3 = found). */
	public static int getProgress(int kind) {
		return progress[kind];
	}

	/** The player touches the NPC with entity id id: when the current task is a talk task to that NPC, its target's status becomes 3. */
	public static void markTalked(int id) {
		if (count > 0 && tasks[0][KIND] == 2 && tasks[0][NPC] == id) {
			status[tasks[0][TARGET]] = 3;
		}
	}

	/**
	 * The player is at tile column, feet row row this turn. For a current item task
	 * its progress counts up (to 3) while the player is on the task's spot and drops to 0 off it.
	 * cursor (the scene's cursor) and layer (0) are what GameScreen passes; the spot alone decides.
	 */
	public static void place(int cursor, int layer, int column, int row) {
		if (count == 0 || tasks[0][TYPE] != 3) {
			return;
		}
		int kind = tasks[0][KIND];
		if (column == tasks[0][COLUMN] && row == tasks[0][ROW]) {
			// Capped at 3: a fifth turn on the spot still gives 3, and one turn off it drops to 0.
			progress[kind] = Math.min(3, progress[kind] + 1);
		} else {
			progress[kind] = 0;
		}
	}

	/** Removes task i (done); its target's status and its kind's progress start again from 0. */
	public static void remove(int i) {
		int[] task = tasks[i];
		if (task[TARGET] >= 0) {
			status[task[TARGET]] = 0;
		}
		// Tasks that share a kind share this counter, so removing one also clears the next task of
		// that kind.
		progress[task[KIND]] = 0;
		// Later tasks shift down one place. The rows past count keep old references; loops stop at
		// count.
		System.arraycopy(tasks, i + 1, tasks, i, count - i - 1);
		System.arraycopy(texts, i + 1, texts, i, count - i - 1);
		count--;
	}

	/** What a save keeps of the list: the resource indexes of the tasks left, in order. */
	public static int[] saveState() {
		int[] origins = new int[count];
		for (int i = 0; i < count; i++) {
			// ORIGIN stays the same when tasks are removed, unlike a task's position, so it is
			// what identifies a task in a save.
			origins[i] = tasks[i][ORIGIN];
		}
		return origins;
	}

	/** Back to a saved list (after load): keeps only the tasks whose resource indexes origins holds; nothing is started. */
	public static void restore(int[] origins) {
		int kept = 0;
		// Call after load, which brings back every task. The kept tasks stay in load order, not in
		// the order of origins. Unknown origins are skipped, and a task matches at most once
		// because of the break.
		for (int i = 0; i < count; i++) {
			for (int k = 0; k < origins.length; k++) {
				if (origins[k] == tasks[i][ORIGIN]) {
					tasks[kept] = tasks[i];
					texts[kept] = texts[i];
					kept++;
					break;
				}
			}
		}
		count = kept;
		// The counters are not part of a save; they start again from zero at the sizes that load
		// gave them.
		status = new int[status.length];
		progress = new int[progress.length];
	}
}
