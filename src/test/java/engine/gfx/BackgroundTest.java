package engine.gfx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The map as the game's collision code reads it (geometry of /map0.txt). */
public class BackgroundTest {
	@Test
	public void shippedMapAnswersTheCollisionCodesAtItsFeaturesAndEdges() {
		// Later asserts read whatever this load leaves in Background.
		Background.load("/map0.txt");
		assertEquals(768, Background.getMapWidth());
		assertEquals(320, Background.getMapHeight());
		// player start: air at its body, ground under its feet (GameScreen probes y - 1 and y + 14)
		assertEquals(0, Background.getTile(56, 223));
		assertEquals(1, Background.getTile(56, 238));
		// the pit: empty for 32 px, then its floor
		assertEquals(0, Background.getTile(200, 224));
		assertEquals(0, Background.getTile(239, 255));
		assertEquals(1, Background.getTile(200, 256));
		// ledge top at y 192, platforms at y 160, the wall from x 624 up to y 128
		assertEquals(0, Background.getTile(330, 191));
		assertEquals(1, Background.getTile(330, 192));
		assertEquals(3, Background.getTile(432, 160));
		assertEquals(3, Background.getTile(623, 175));
		// Platforms are 16 px thick: y 160 to 175 solid, 176 air.
		assertEquals(0, Background.getTile(623, 176));
		assertEquals(1, Background.getTile(624, 128));
		assertEquals(0, Background.getTile(624, 127));
		// outside: solid at both sides (whatever the height) and below, nothing above
		assertEquals(1, Background.getTile(-1, 100));
		assertEquals(1, Background.getTile(768, 100));
		// The side rule outranks the open sky above the map.
		assertEquals(1, Background.getTile(-1, -50));
		assertEquals(0, Background.getTile(0, -1));
		assertEquals(1, Background.getTile(100, 320));
		// Negative positions round down, so -1 falls in column -1, outside the map, not in column
		// 0.
		assertEquals(-1, Background.toColumn(-1));
		assertEquals(-1, Background.toRow(-1L));
	}
}
