/*
 * Starts the emulator's MIDlet and checks that its canvas becomes the shown Displayable within
 * five seconds.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CMidletTest {
	@Test
	public void startShowsTheGameCanvas() {
		CMidlet midlet = Emulator.init();
		Emulator.await(() -> Emulator.current() == midlet.canvas, 5000);
		assertSame(midlet.canvas, Emulator.current());
	}
}
