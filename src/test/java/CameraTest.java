import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.gfx.Background;

/**
 * The camera on the shipped map (768 x 320, so the scroll stays in 0..592 x 0..100 on the 176 x 220
 * screen). The bodies run on the emulator's event thread, where the game paints its frames, so a
 * running level cannot move the shared scroll in the middle of a test.
 */
public class CameraTest {
	// the dead zone the scene passes (ChatScene.CAMERA_BOUNDS): x 64..112, y 64..140 of the view
	private static final int[] BOUNDS = { 64, 64, 48, 76 };

	@BeforeClass
	public static void start() {
		Emulator.init();
	}

	/** A camera aimed at a world point, with the fields that kind 3 and applyLayout set. */
	private static Camera aimedAt(final int worldX, final int worldY) {
		return new Camera(176, 220, 16, false, null) {
			@Override
			public void setTarget(byte kind, int id) {
				// The target is kept relative to the camera origin, so subtracting it here pins
				// the given world point.
				targetX = worldX - getOriginX();
				targetY = worldY - getOriginY();
				tilesWide = 1;
				tilesHigh = 1;
				marginX = 0;
				marginY = 0;
			}
		};
	}

	private static void follow(Camera camera, int frames) {
		for (int i = 0; i < frames; i++) {
			// Each call is one frame of following, with the dead zone from BOUNDS.
			camera.updateCamera(3, 0, BOUNDS[0], BOUNDS[1], BOUNDS[2], BOUNDS[3]);
		}
	}

	/** Runs the body on the event thread with the shipped map loaded. */
	private static void onShippedMap(final Runnable body) {
		Emulator.onEventThread(() -> {
			Background.load("/map0.txt");
			body.run();
		});
	}

	@Test
	public void updateCameraStepsByTheMarginAndStopsAtTheMapEdges() {
		onShippedMap(() -> {
			Camera camera = aimedAt(760, 310);
			Background.setPosition(0, 0);
			follow(camera, 1);
			// One frame moves 8 px on each axis, not the whole way to the far target.
			assertEquals(8, Background.getOffsetX());
			assertEquals(8, Background.getOffsetY());
			// 200 frames are enough to reach the clamp: 768 - 176 = 592 and 320 - 220 = 100.
			follow(camera, 200);
			assertEquals(592, Background.getOffsetX());
			assertEquals(100, Background.getOffsetY());

			// A target near the origin stops the scroll at 0 rather than going negative.
			camera = aimedAt(3, 2);
			follow(camera, 200);
			assertEquals(0, Background.getOffsetX());
			assertEquals(0, Background.getOffsetY());

			// 3 px past the dead zone's right edge and 2 px above its top: moves exactly that far
			Background.setPosition(300, 40);
			camera = aimedAt(300 + 112 + 2, 40 + 64 - 2);
			follow(camera, 1);
			assertEquals(303, Background.getOffsetX());
			assertEquals(38, Background.getOffsetY());
		});
	}

	@Test
	public void scrollToTileCentresTheTileButKeepsTheMapBorders() {
		onShippedMap(() -> {
			Camera camera = aimedAt(0, 0);
			camera.scrollToTile(20, 8, 16);
			// 11 columns (176 / 16) leave 5 left of the tile and 13.75 rows (220 / 16) leave 6
			// above it: 240 and 32.
			assertEquals((20 - 5) * 16, Background.getOffsetX());
			assertEquals((8 - 6) * 16, Background.getOffsetY());
			// far corner: two tiles of border are kept (48 - 2 - 11 columns, 20 - 2 - 13 rows)
			camera.scrollToTile(47, 17, 16);
			// 560 and 80 stay below the 592 and 100 scroll limits, so the border tiles are kept.
			assertEquals(35 * 16, Background.getOffsetX());
			assertEquals(5 * 16, Background.getOffsetY());
			// Tile 1 would give negative offsets, which are clamped to 0.
			camera.scrollToTile(1, 1, 16);
			assertEquals(0, Background.getOffsetX());
			assertEquals(0, Background.getOffsetY());
		});
	}
}
