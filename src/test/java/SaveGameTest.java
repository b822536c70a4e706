import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import engine.logic.storage.Database;
import org.junit.Test;

/** The saved game's bytes: what a continue may find besides a good save (LevelScriptTest saves and continues). */
public class SaveGameTest {
	@Test
	public void noSaveOrASaveCutShortLoadsAsNone() {
		assertNull(Database.decode(new byte[] { -1 }));
		byte[] data = Database.encode(new int[][] { { 1, 1 }, { 5, -6 } });
		assertArrayEquals(new int[] { 5, -6 }, Database.decode(data)[Database.PLAYER]);
		byte[] cut = new byte[data.length - 1];
		System.arraycopy(data, 0, cut, 0, cut.length);
		assertNull(Database.decode(cut));
	}
}
