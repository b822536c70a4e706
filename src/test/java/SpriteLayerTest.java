import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.core.MenuBar;

/** MenuBar layers with the shipped /rdataj.bin, as LevelDataLoader binds and tests them. */
public class SpriteLayerTest {
	private MenuBar units;
	private MenuBar board;

	@Before
	public void loadLevelData() {
		LevelDataLoader.load(5);
		units = new MenuBar(true);
		units.setLayer(30, (byte) 1);
		board = new MenuBar(true);
		board.setLayer(1, (byte) 3);
		// The cell counts follow the layer capacities, so they are set after setLayer.
		LevelDataLoader.setCellCount(1, units.getCapacity());
		LevelDataLoader.setCellCount(3, board.getCapacity());
	}

	private int spawnUnit(int x, int type, int subtype) {
		// Each unit's id is 2000 plus its x.
		return units.spawn(x, 224, (short) (2000 + x), (byte) 0, (byte) 0, false, "", (byte) type, (byte) subtype, (byte) 40, (short) type);
	}

	@Test
	public void shippedDataGivesThePlayerItsValuesAndStateAnimations() {
		board.spawn(56, 224, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 100, (byte) 0, (byte) 20, (short) 201);
		int shooter = spawnUnit(300, 102, 1);
		// The cells are filled from the shipped data only here; the values are read after.
		LevelDataLoader.refreshCells(board, 3);
		LevelDataLoader.refreshCells(units, 1);

		assertEquals(100, LevelDataLoader.getCellFlag(3, 0, 1));
		assertEquals(50, LevelDataLoader.getCellFlag(3, 0, 3));
		assertEquals(1, LevelDataLoader.getCellValue(3, 0, 1)); // refresh: state 0, facing 1
		assertEquals(1, LevelDataLoader.getCellGroupValue(1, shooter)); // the heavy 102
		assertEquals(2, LevelDataLoader.getItemCount(1, shooter));
		assertEquals(20, LevelDataLoader.getItemValue(1, shooter, 0, 0));

		// walk to the left: mirrored, moving left
		LevelDataLoader.updateCellState(board, 3, 0, (byte) 1, (byte) 2);
		assertTrue(board.isFlagged(0));
		assertEquals(-4, board.getVelocityX(0));
		// facing right only: no longer mirrored, moving right
		LevelDataLoader.updateCellState(board, (byte) 3, 0, (byte) 3);
		assertFalse(board.isFlagged(0));
		assertEquals(4, board.getVelocityX(0));
		// One animation step moves by the velocity (56 + 4 = 60) and advances to frame 1.
		board.updateAnimation(0);
		assertEquals(60, board.getX(0));
		assertEquals(1, board.getFrame(0));
	}

	@Test
	public void attackBoxesHitOnlyOnTheirFramesAndOnTheFacedSide() {
		board.spawn(100, 224, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 100, (byte) 0, (byte) 28, (short) 201);
		int unit = spawnUnit(120, 103, 0);
		// The unit stands 20 px right of the player (120 against 100).
		units.setFrame(unit, 40, 0);

		// the player's attack: frames 2 and 3 reach 20 px to the right
		assertFalse(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));
		board.setFrame(0, (byte) 2);
		assertTrue(board.getWidth(0) > 0);
		assertTrue(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));
		// Flagged, the box is mirrored to the left, away from the unit.
		board.setFlagged(0, true);
		assertFalse(LevelDataLoader.isOverlappingCells(board, 0, false, units, unit, true));

		// standing, the player's body is a line at its x that the unit's melee frame reaches
		board.setFrame(0, 20, 0);
		assertEquals(0, board.getWidth(0));
		units.setFrame(unit, 43, 0);
		// Flagged, the unit faces left toward the player at x 100.
		units.setFlagged(unit, true);
		assertFalse(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
		units.setFrame(unit, (byte) 4);
		assertTrue(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
		// Moved to the player's x.
		units.moveTo(unit, 100, 224); // standing on the player's x, the idle unit does not hit it
		units.setFrame(unit, 40, 0);
		assertFalse(LevelDataLoader.isOverlappingCells(units, unit, false, board, 0, true));
	}
}
