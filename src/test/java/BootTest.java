import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record stores as the menu and the save read them: no data reads as {-1}. */
public class BootTest {
	@BeforeClass
	public static void start() {
		Emulator.init();
	}

	@Test
	public void anEmptyOrMissingRecordReadsAsNoData() {
		assertArrayEquals(new byte[] { -1 }, Boot.readRecord((byte) 3, 40));
		assertTrue(Boot.writeRecord((byte) 3, 41, new byte[0]));
		assertArrayEquals(new byte[] { -1 }, Boot.readRecord((byte) 3, 41));
		assertArrayEquals(new byte[] { -1 }, Boot.readRecord((byte) 9, 1));
		assertFalse(Boot.writeRecord((byte) 9, 1, new byte[] { 1 }));
	}

	@Test
	public void aWrittenRecordReadsBack() {
		assertTrue(Boot.writeRecord((byte) 3, 42, new byte[] { 5, -1, 7 }));
		assertTrue(Boot.writeRecord((byte) 3, 42, new byte[] { 6, 8 }));
		assertArrayEquals(new byte[] { 6, 8 }, Boot.readRecord((byte) 3, 42));
	}
}
