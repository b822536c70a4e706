import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.MenuBar;

/**
 * MenuBar layers with the shipped /rdataj.bin, as LevelDataLoader binds and tests them. LevelDataLoader
 * is static and the tests share one JVM with the running game: a level in play is held on the pause
 * screen meanwhile and gets its level data back afterwards.
 */
public class SpriteLayerTest {
	private MenuBar units;
	private MenuBar board;
	private final List<Object> savedData = new ArrayList<Object>();
	private byte savedGameState = -1;

	private static List<Field> levelDataFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : LevelDataLoader.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean gameStarted() throws Exception {
		Field midlet = Emulator.class.getDeclaredField("midlet");
		midlet.setAccessible(true);
		return midlet.get(null) != null;
	}

	@Before
	public void loadLevelData() throws Exception {
		if (gameStarted() && GameCanvas.state == GameCanvas.STATE_GAME) {
			savedGameState = GameCanvas.state;
			GameCanvas.state = 0;
			Thread.sleep(300); // a frame in progress ends
		}
		for (Field field : levelDataFields()) {
			savedData.add(field.get(null));
		}
		LevelDataLoader.load(5);
		units = new MenuBar(true);
		units.setLayer(30, (byte) 1);
		board = new MenuBar(true);
		board.setLayer(1, (byte) 3);
		LevelDataLoader.setCellCount(1, units.getCapacity());
		LevelDataLoader.setCellCount(3, board.getCapacity());
	}

	@After
	public void restoreLevelData() throws Exception {
		List<Field> fields = levelDataFields();
		for (int i = 0; i < fields.size(); i++) {
			fields.get(i).set(null, savedData.get(i));
		}
		if (savedGameState >= 0) {
			GameCanvas.state = savedGameState;
		}
	}

	private int spawnUnit(int x, int type, int subtype) {
		return units.spawn(x, 224, (short) (2000 + x), (byte) 0, (byte) 0, false, "", (byte) type, (byte) subtype, (byte) 40, (short) type);
	}

	@Test
	public void shippedDataGivesThePlayerItsValuesAndStateAnimations() {
		board.spawn(56, 224, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 100, (byte) 0, (byte) 20, (short) 201);
		int shooter = spawnUnit(300, 102, 1);
		LevelDataLoader.refreshCells(board, 3);
		LevelDataLoader.refreshCells(units, 1);

		assertEquals(100, LevelDataLoader.getCellFlag(3, 0, 1));
		assertEquals(50, LevelDataLoader.getCellFlag(3, 0, 3));
		assertEquals(1, LevelDataLoader.getCellValue(3, 0, 1)); // refresh: state 0, facing 1
		assertEquals(1, LevelDataLoader.getCellGroupValue(1, shooter)); // the heavy 102
		assertEquals(2, LevelDataLoader.getItemCount(1, shooter));
		assertEquals(20, LevelDataLoader.getItemValue(1, shooter, 0, 0));

		// walk to the left: the walking animation, mirrored, moving left
		LevelDataLoader.updateCellState(board, 3, 0, (byte) 1, (byte) 2);
		assertEquals(21, board.getAnimation(0));
		assertTrue(board.isFlagged(0));
		assertEquals(-4, board.getVelocityX(0));
		// facing right only: same animation, no longer mirrored, moving right
		LevelDataLoader.updateCellState(board, (byte) 3, 0, (byte) 3);
		assertFalse(board.isFlagged(0));
		assertEquals(4, board.getVelocityX(0));
		board.updateAnimation(0);
		assertEquals(60, board.getX(0));
		assertEquals(1, board.getFrame(0));
	}

	@Test
	public void animationsEndOnceOrWrapAndRemovedEntitiesStandStill() {
		int unit = spawnUnit(300, 103, 0);
		units.setFrame(unit, 42, 0); // hit: 4 frames, not looping
		for (int i = 0; i < 3; i++) {
			assertFalse(units.isAnimationDone(unit));
			units.updateAnimation(unit);
		}
		assertEquals(3, units.getFrame(unit));
		units.updateAnimation(unit);
		assertTrue(units.isAnimationDone(unit));
		assertEquals(3, units.getFrame(unit));

		units.setFrame(unit, 41, 15); // walk: last of 16 frames, looping
		units.updateAnimation(unit);
		assertTrue(units.isAnimationDone(unit));
		assertEquals(0, units.getFrame(unit));
		units.updateAnimation(unit);
		assertFalse(units.isAnimationDone(unit));

		int x = units.getX(unit);
		units.moveEntity(unit, true);
		units.updateAnimation(unit);
		assertEquals(x, units.getX(unit));
	}

	@Test
	public void spawnReusesRemovedSlotsAndIndexOfPrefersLiveEntities() {
		int first = spawnUnit(100, 101, 0);
		int second = spawnUnit(200, 101, 0);
		spawnUnit(300, 101, 0);
		units.moveEntity(second, true);
		assertEquals(second, units.indexOf((short) 2200)); // a removed entity is still found by id
		assertEquals(-1, units.indexOf((short) 7));

		int reused = units.spawn(5, 6, (short) 2100, (byte) 0, (byte) 0, false, "", (byte) 101, (byte) 0, (byte) 40, (short) 101);
		assertEquals(second, reused);
		assertEquals(3, units.spriteCount());
		units.moveEntity(first, true);
		assertTrue(units.isLocked(first)); // refreshCells leaves a removed entity's cell alone
		assertEquals(reused, units.indexOf((short) 2100)); // the live one, not the removed one before it

		for (int i = 0; i < 40; i++) {
			assertTrue(spawnUnit(400 + i, 101, 0) < units.getCapacity());
		}
		assertEquals(units.getCapacity(), units.spriteCount());
	}

	@Test
	public void attackBoxesHitOnlyOnTheirFramesAndOnTheFacedSide() {
		board.spawn(100, 224, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 100, (byte) 0, (byte) 28, (short) 201);
		int unit = spawnUnit(120, 103, 0);
		units.setFrame(unit, 40, 0);

		// the player's attack: frames 2 and 3 reach 20 px to the right
		assertFalse(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));
		board.setFrame(0, (byte) 2);
		assertTrue(board.getWidth(0) > 0);
		assertTrue(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));
		board.setFlagged(0, true);
		assertFalse(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));

		// standing, the player's body is a line at its x that the unit's melee frame reaches
		board.setFrame(0, 20, 0);
		assertEquals(0, board.getWidth(0));
		units.setFrame(unit, 43, 0);
		units.setFlagged(unit, true);
		assertFalse(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
		units.setFrame(unit, (byte) 4);
		assertTrue(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
		units.moveTo(unit, 100, 224); // standing on the player's x, the idle unit does not hit it
		units.setFrame(unit, 40, 0);
		assertFalse(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
	}
}
