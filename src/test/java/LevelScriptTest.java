import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level's tasks and checkpoint as the game plays them: GameScreen.processTurn works the item
 * task, UnitAi the talk task, whose script (run by KeyHandler) ends the level; the checkpoint's
 * script saves, and a continue gives the saved values back.
 */
public class LevelScriptTest {
	private static final int FIRE = -5;
	private static GameCanvas canvas;

	@BeforeClass
	public static void startGame() {
		canvas = Emulator.startGame();
	}

	/** Puts the player at a world point between two frames. */
	private static void movePlayer(int x, int y) {
		Emulator.onEventThread(() -> canvas.board.moveTo(0, x, y));
	}

	@Test
	public void theCharmFoundOnThePlateauThenTheTalkToTheNpcEndsTheLevel() {
		Emulator.enterLevel(false);
		// The charm's spot on the plateau; standing there runs the item task.
		movePlayer(712, 128);
		assertTrue(Emulator.await(() -> canvas.session.menu.hasNotice(), 5000));
		Emulator.onEventThread(() -> { // once the frame that fills the notice has ended
			assertEquals("你找到了护符！", canvas.session.menu.getLine(0));
			assertEquals("护符 x1", canvas.session.menu.getItem(0));
			// The found charm is the one entry in the Database.
			assertEquals(1, app.base.data.Database.count());
		});
		Emulator.key(FIRE);
		int npc = canvas.units.indexOf((short) 1009);
		// Standing on the NPC starts the talk task.
		movePlayer(canvas.units.getX(npc), canvas.units.getY(npc));
		assertTrue(Emulator.await(() -> canvas.game.isReady(), 5000));
		Emulator.onEventThread(() -> {
			// Once the talk is ready the Database is empty again and the level has not ended yet.
			assertEquals(0, app.base.data.Database.count());
			assertEquals(0, canvas.game.exitCode);
		});
		Emulator.key(FIRE);
		// Fire closes the last line, and the script sets the exit code to 1.
		assertTrue(Emulator.await(() -> canvas.game.exitCode == 1, 5000));
		// the cleared page: its confirm key brings the main menu back
		assertTrue(Emulator.await(() -> ChatScene.state == ChatScene.STATE_CLEARED, 5000));
		Emulator.key(-6);
		assertTrue(Emulator.await(() -> GameCanvas.state == GameCanvas.STATE_DIALOG, 10000));
	}

	@Test
	public void theCheckpointSavesAndAContinueGivesTheValuesBack() {
		// Record 2 (the save) and record 1 (the Continue mark) are cleared to -1, so saves from
		// earlier tests cannot satisfy the waits below.
		Boot.writeRecord((byte) 2, 1, new byte[] { -1 });
		Boot.writeRecord((byte) 1, 1, new byte[] { -1 });
		Emulator.enterLevel(false);
		int gold = canvas.game.inventory.getGold() + 25;
		Emulator.onEventThread(() -> {
			// Changed before the checkpoint, so the save must carry these values.
			canvas.game.kind[1][2] = 4;
			canvas.game.inventory.addGold(25);
			canvas.board.moveTo(0, 712, 128);
		});
		assertTrue(Emulator.await(() -> canvas.session.menu.hasNotice(), 5000));
		Emulator.key(FIRE);
		// The checkpoint's spot, whose script saves.
		movePlayer(296, 224);
		// the save, then the mark by which the menu offers Continue
		assertTrue(Emulator.await(() -> Boot.readRecord((byte) 2, 1)[0] != -1, 5000));
		assertTrue(Emulator.await(() -> Boot.readRecord((byte) 1, 1)[0] == 1, 2000));
		// Snapshot of the five saved rows, compared after the continue.
		int[][] skills = new int[5][];
		for (int row = 0; row < 5; row++) {
			SaveData entry = canvas.board.loadEntry(row);
			skills[row] = new int[] { entry.kind, entry.amount, entry.slot, entry.count };
		}

		Emulator.onEventThread(() -> {
			// Changed after the save; the continue must undo both.
			canvas.game.inventory.addGold(7);
			canvas.game.kind[1][2] = 0;
		});
		// System menu, down, fire, then yes on the left soft key: back to the main menu.
		Emulator.key(-6);
		Emulator.key(-2);
		Emulator.key(FIRE);
		Emulator.key(-6);
		assertTrue(Emulator.await(() -> GameCanvas.state == GameCanvas.STATE_DIALOG, 10000));
		Emulator.enterLevel(true);
		assertEquals(gold, canvas.game.inventory.getGold());
		// The continue puts the player back at the checkpoint's x.
		assertEquals(296, canvas.board.getX(0));
		for (int row = 0; row < 5; row++) {
			SaveData entry = canvas.board.loadEntry(row);
			assertArrayEquals(skills[row], new int[] { entry.kind, entry.amount, entry.slot, entry.count });
		}
		assertEquals(4, canvas.game.kind[1][2]);
		// The charm comes back as the single Database entry, of kind 2.
		assertEquals(1, app.base.data.Database.count());
		assertEquals(2, app.base.data.Database.getKind(0));
	}
}
