import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.IntPredicate;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level scene as GameCanvas runs it: keys through GameCanvas.keyPressed/keyReleased between the
 * frames that the game thread has painted on the event thread. Each test starts a new game of the level
 * and plays past the intro.
 */
public class ChatSceneTest {
	/**
	 * Key codes as the canvas gets them from the emulator's keyboard.
	 */
	private static final int FIRE = -5;
	private static final int RIGHT = -4;
	private static GameCanvas canvas;

	@BeforeClass
	public static void startGame() {
		canvas = Emulator.startGame();
	}

	private static int hp() {
		// Cell 0 of layer 3 is the player; its flag 0 is the HP, which these tests treat as 100 at
		// full.
		return LevelDataLoader.getCellFlag(3, 0, 0);
	}

	private static int mp() {
		return LevelDataLoader.getCellFlag(3, 0, 2);
	}

	/** Puts the player dx pixels from the first enemy (unit 2001, type 101), between two frames. */
	private static void nextToEnemy(int dx) {
		Emulator.onEventThread(() -> {
			// Looked up by id inside the event-thread body, so the index and position come from
			// the same gap between frames.
			int unit = canvas.units.indexOf((short) 2001);
			// Index 0 of board is the player; the same y keeps it level with the enemy.
			canvas.board.moveTo(0, canvas.units.getX(unit) + dx, canvas.units.getY(unit));
		});
	}

	/** Attacks the first enemy from beside it until it is removed. */
	private static void killTheFirstEnemy() {
		int unit = canvas.units.indexOf((short) 2001);
		nextToEnemy(-16);
		// Fire is pressed again on every poll, about every 20 ms, since one attack need not kill.
		assertTrue(Emulator.await(() -> {
			Emulator.key(FIRE);
			return canvas.units.isRemoved(unit);
		}, 10000));
	}

	/** How many live effects (GameLogic's layer) match, by their index. */
	private static int effects(IntPredicate match) {
		int count = 0;
		for (int i = 0; i < canvas.effects.spriteCount(); i++) {
			// Removed effects keep their index, so they are skipped rather than counted.
			if (!canvas.effects.isRemoved(i) && match.test(i)) {
				count++;
			}
		}
		return count;
	}

	/** Waits until the player stands (state 0), as the skills and the jump start only from there. */
	private static void awaitStanding() {
		assertTrue(Emulator.await(() -> LevelDataLoader.getCellValue(3, 0, 0) == 0, 3000));
	}

	@Test
	public void walkingRightMovesThePlayerUntilTheKeyIsReleased() {
		Emulator.enterLevel(false);
		int x = canvas.board.getX(0);
		Emulator.onEventThread(() -> canvas.keyPressed(RIGHT));
		assertTrue(Emulator.await(() -> canvas.board.getX(0) > x + 8, 3000));
		Emulator.onEventThread(() -> canvas.keyReleased(RIGHT));
		// Let the walk settle after the release; x must then stay put over another 300 ms.
		Emulator.pause(300);
		int stopped = canvas.board.getX(0);
		Emulator.pause(300);
		assertEquals(stopped, canvas.board.getX(0));
	}

	@Test
	public void attacksKillAUnitAndItsCoinsGoToTheBag() {
		Emulator.enterLevel(false);
		int gold = canvas.game.inventory.getGold();
		killTheFirstEnemy();
		// unit 2001 drops 10 coins plus a random bonus, always (added in the frame that removes it), and once:
		// a second drop would show a second coin notice (an effect of kind coinDropKind) beside the first
		assertTrue(Emulator.await(() -> canvas.game.inventory.getGold() >= gold + 10, 2000));
		// A false await takes the full second: the second notice must never show in that time.
		assertFalse(Emulator.await(() -> effects(i -> canvas.effects.getKind(i) == canvas.units.coinDropKind) > 1, 1000));
	}

	@Test
	public void coinsAtTheirLimitDropNoItemInstead() {
		Emulator.enterLevel(false);
		// Brings the gold to exactly 9999, the limit.
		canvas.game.inventory.addGold(9999 - canvas.game.inventory.getGold());
		killTheFirstEnemy();
		// unit 2001's only drop is its coins: no item notice (an effect of kind itemDropKind) follows
		assertFalse(Emulator.await(() -> effects(i -> canvas.effects.getKind(i) == canvas.units.itemDropKind) > 0, 1000));
		// The gold stays at 9999: the coins are lost, not turned into an item.
		assertEquals(9999, canvas.game.inventory.getGold());
	}

	@Test
	public void aWeakUnitChargesThePlayerLevelWithItOnItsRight() {
		Emulator.enterLevel(false);
		int unit = canvas.units.indexOf((short) 2002);
		int x = canvas.units.getX(unit);
		// All three changes land between the same two frames, so the AI sees them together.
		Emulator.onEventThread(() -> {
			LevelDataLoader.setCellFlag(1, unit, 0, 40);
			// Moves unit 2003 out of the way so only 2002 reacts to the player.
			canvas.units.moveTo(canvas.units.indexOf((short) 2003), 100, 224);
			canvas.board.moveTo(0, x + 120, canvas.units.getY(unit));
		});
		assertTrue(Emulator.await(() -> canvas.units.getX(unit) > x + 48, 8000));
		assertEquals(3, LevelDataLoader.getCellValue(1, unit, 1));
	}

	@Test
	public void aUnitsHitLowersThePlayersHp() {
		Emulator.enterLevel(false);
		nextToEnemy(-20);
		assertTrue(Emulator.await(() -> hp() < 100, 10000));
	}

	@Test
	public void theLearnedSkillSpendsItsMp() {
		Emulator.enterLevel(false);
		assertTrue(canvas.game.hasSkill(8));
		int mp = mp();
		// costs[0] is the MP this test expects skill 8 to spend.
		int cost = canvas.game.costs[0];
		// the skill starts only from standing
		awaitStanding();
		Emulator.onEventThread(() -> {
			// Key 35 is the pound key, which starts skill 8.
			Emulator.key(35);
			// before the next frame can end the skill's state
			assertEquals(8, LevelDataLoader.getCellValue(3, 0, 0));
		});
		// Read after the frame could run: the MP stays spent.
		assertEquals(mp - cost, mp());
		// a skill that is not learned shows the notice instead, and spends nothing
		Emulator.key(51);
		assertTrue(canvas.board.isVisible());
		assertEquals(mp - cost, mp());
	}

	@Test
	public void theSevenKeysSkillSparesTheNpc() {
		Emulator.enterLevel(false);
		canvas.game.kind[3][3] = 1; // skill 12 (key 7) learned
		int npc = canvas.units.indexOf((short) 1009);
		awaitStanding();
		Emulator.onEventThread(() -> {
			// Pressing and releasing right turns the player toward the NPC before it is put 40 px
			// to its left.
			canvas.keyPressed(RIGHT);
			canvas.keyReleased(RIGHT);
			canvas.board.moveTo(0, canvas.units.getX(npc) - 40, canvas.units.getY(npc));
			// Key 55 is the 7 key.
			Emulator.key(55);
		});
		// its hit (kind 10) lands on the NPC when the skill's animation ends: no kill bursts (type 203) follow
		awaitStanding();
		assertFalse(Emulator.await(() -> effects(i -> canvas.effects.getType(i) == 203) > 0, 1000));
	}

	@Test
	public void theRightKeyInAJumpTurnsThePlayerButLeavesItInTheAir() {
		Emulator.enterLevel(false);
		awaitStanding();
		Emulator.onEventThread(() -> {
			// The up key starts the jump from standing.
			Emulator.key(-1);
			assertEquals(0, canvas.board.turnState);
			canvas.keyPressed(RIGHT);
			assertEquals(0, canvas.board.turnState);
			// Still in the jump (state 2) while the right key has set value 1 to 3.
			assertEquals(2, LevelDataLoader.getCellValue(3, 0, 0));
			assertEquals(3, LevelDataLoader.getCellValue(3, 0, 1));
			// Released here so no held key leaks into the next test.
			canvas.keyReleased(RIGHT);
		});
	}

	@Test
	public void systemMenuAsksBeforeGoingBackToTheMainMenu() {
		Emulator.enterLevel(false);
		// The left soft key opens the system menu; the right soft key closes it.
		Emulator.key(-6);
		assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
		Emulator.key(-7);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
		Emulator.key(-6);
		Emulator.key(-2);
		Emulator.key(FIRE);
		DialogState question = canvas.dialogState;
		assertNotNull(question);
		assertEquals(DialogState.MODE_CONFIRM, question.mode);
		Emulator.key(-7); // no: cancel() closes the question, the menu stays
		assertEquals(DialogState.INITIAL_MODE, question.mode);
		assertNull(canvas.dialogState);
		assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
		// Fire asks again, as the cursor is still on the same entry.
		Emulator.key(FIRE);
		Emulator.key(-6); // yes: confirm() leaves the level
		// STATE_DIALOG is the main menu, as Emulator.startGame waits for it.
		assertTrue(Emulator.await(() -> GameCanvas.state == GameCanvas.STATE_DIALOG, 10000));
	}

	@Test
	public void attributesMenuUsesAPotionUntilItIsGone() {
		Emulator.enterLevel(false);
		// The right soft key opens the attributes menu.
		Emulator.key(-7);
		assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
		// the menu holds the level's frames: nothing but the keys changes the HP from here
		LevelDataLoader.setCellFlag(3, 0, 0, 10);
		int potions = canvas.game.inventory.getCount(0);
		Emulator.key(FIRE);
		assertEquals(10 + ChatScene.POTION_HP[0], hp());
		assertEquals(potions - 1, canvas.game.inventory.getCount(0));
		// the potions of a full bar are used up too, but the bar stops at its maximum
		LevelDataLoader.setCellFlag(3, 0, 0, 95);
		Emulator.key(FIRE);
		assertEquals(100, hp());
		assertEquals(potions - 2, canvas.game.inventory.getCount(0));
		// a growth stone is no potion: a notice says so, fire closes it, the stone stays
		canvas.game.inventory.addItem(7, 1);
		Emulator.key(-2); // the list is now the MP potion, the stone: the HP potion is gone from it
		Emulator.key(FIRE);
		assertEquals(DialogState.MODE_NOTICE, canvas.dialogState.mode);
		Emulator.key(FIRE);
		assertNull(canvas.dialogState);
		assertEquals(1, canvas.game.inventory.getCount(7));
		Emulator.key(-7);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
	}

	@Test
	public void hidingTheCanvasPausesAndLetsGoOfAHeldKey() {
		Emulator.enterLevel(false);
		Emulator.onEventThread(() -> {
			canvas.keyPressed(RIGHT);
			canvas.hideNotify();
		});
		// Hiding drops the state to 0; fire after showNotify resumes play.
		assertEquals(0, GameCanvas.state);
		Emulator.onEventThread(() -> canvas.showNotify());
		Emulator.key(FIRE);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
		Emulator.pause(300);
		int x = canvas.board.getX(0);
		Emulator.pause(300);
		// RIGHT was never released, yet x stays put: hiding let go of it.
		assertEquals(x, canvas.board.getX(0));
	}

	@Test
	public void dyingShowsTheLosePageAndFireGoesToTheMainMenu() {
		Emulator.enterLevel(false);
		Emulator.onEventThread(() -> {
			LevelDataLoader.setCellFlag(3, 0, 0, 0);
			// nextToEnemy's own onEventThread runs at once here, so the zero HP and the move share
			// one gap between frames.
			nextToEnemy(-20);
		});
		assertTrue(Emulator.await(() -> ChatScene.state == ChatScene.STATE_LOSE, 15000));
		// The right soft key does nothing on the lose page.
		Emulator.key(-7);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
		Emulator.key(FIRE);
		assertTrue(Emulator.await(() -> GameCanvas.state == GameCanvas.STATE_DIALOG, 10000));
		// the next game's player takes keys again
		Emulator.enterLevel(false);
		// A new game must re-enable input and revive the player after a death.
		assertTrue(canvas.board.isInputEnabled() && canvas.board.alive);
	}
}
