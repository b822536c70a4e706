/*
 * Runs CommandMenu on /script.txt and /goal.txt with a listener that logs each command it is
 * handed, and checks when the runner steps on, waits or stops. The listener's answer decides the
 * stepping: false keeps the runner on the same command until the next update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.logic.script.CommandListener;
import engine.logic.script.CommandMenu;
import org.junit.Test;

/** The script runner on the level's own script (/script.txt), with a listener standing for KeyHandler. */
public class ScriptRunnerTest {
	/** Logs each command it is handed; the dialogue line (10) waits for `waits` calls; `onCommand` acts on one. */
	static class Listener implements CommandListener {
		CommandMenu menu;
		String log = "";
		int waits;
		int resets;
		int onCommand = -1;
		Runnable action;

		public boolean handleKey(int command) {
			// Command 2 also logs its first two int parameters, as in 2(8,44).
			log += command + (command == 2 ? "(" + menu.getInt(0) + "," + menu.getInt(1) + ")" : "") + " ";
			if (command == onCommand) {
				action.run();
			}
			// With waits 2, the first two 10s answer false (waits 2, then 1) and the third answers
			// true (waits 0). That is why the intro log holds three 10s across three updates.
			return command != 10 || waits-- <= 0;
		}

		public void reset() {
			resets++;
		}
	}

	private static Listener intro() {
		Listener listener = new Listener();
		listener.menu = new CommandMenu(listener, false, 3, 5, 5);
		listener.menu.load("/script.txt");
		listener.menu.start(0, 6);
		return listener;
	}

	@Test
	public void theIntroStepsOnOnlyWhenTheListenerAnswersTrue() {
		Listener listener = intro();
		listener.waits = 2;
		listener.menu.update();
		assertEquals("11 10 ", listener.log);
		assertEquals("去东边高台找回护符！", listener.menu.getString(0));
		listener.menu.update();
		listener.menu.update();
		assertEquals("11 10 10 10 2(8,44) 15 0 11 9 ", listener.log);
		// The run makes seven resets by its end, and an update after it has stopped adds none.
		assertEquals(7, listener.resets);
		assertFalse(listener.menu.isRunning());
		listener.menu.update();
		assertEquals(7, listener.resets);
	}

	@Test
	public void aBossGoalHoldsTheRunnerUntilTheGameClearsIt() {
		Listener listener = new Listener();
		listener.menu = new CommandMenu(listener, false, 3, 5, 5);
		listener.menu.load("/goal.txt");
		listener.menu.start(0, 1);
		listener.menu.update();
		assertEquals("", listener.log);
		assertTrue(listener.menu.isActive());
		assertEquals(112, listener.menu.getLockedType());
		assertEquals(44, listener.menu.params.valueAt(1));
		listener.menu.update();
		assertEquals("", listener.log);
		// Clearing the id frees the locked type 112, and only then does the next update reach
		// command 11.
		listener.menu.setCurrentId(0);
		assertEquals(0, listener.menu.getLockedType());
		listener.menu.update();
		assertEquals("11 ", listener.log);
		assertFalse(listener.menu.isRunning());
	}

	@Test
	public void aCommandThatResetsTheMenuEndsTheRun() {
		Listener listener = intro();
		listener.onCommand = 15;
		// Resetting inside command 15 stops the run there, so 0 11 9 never follow.
		listener.action = () -> listener.menu.reset();
		listener.menu.update();
		assertEquals("11 10 2(8,44) 15 ", listener.log);
		assertFalse(listener.menu.isRunning());
	}
}
