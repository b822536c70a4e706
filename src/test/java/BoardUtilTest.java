import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import engine.ui.text.BoardUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/** The text box's layout (line breaks, wrapping, pages). */
public class BoardUtilTest {
	private static BoardUtil box;

	@BeforeClass
	public static void start() {
		Emulator.init();
		// The size given here does not matter: each drawText replaces it.
		box = new BoardUtil(Font.getFont(0, 0, 8), 0, 0);
	}

	@Test
	public void hashRBreaksLines() {
		// a box one line high: every laid-out line is a page
		box.drawText("一#r二三#r#r四", 200, 1, false, 0, 0xffffff);
		assertEquals(4, box.getPageCount());
	}

	@Test
	public void longLinesWrapByCharacterWidths() {
		int w = box.getWidth();
		// The wrap width is 3w + w/2 once the padding is taken off: 3 characters fit a line, so 7
		// characters make lines of 3, 3 and 1.
		box.drawText("国国国国国国国", 3 * w + 4 + w / 2, 1, false, 0, 0xffffff);
		assertEquals(3, box.getPageCount());
		// The wrap width is exactly 7w, and a line breaks only when the next character would pass
		// the width, so all 7 characters fit one line.
		box.drawText("国国国国国国国", 7 * w + 4, 1, false, 0, 0xffffff);
		assertEquals(1, box.getPageCount());
	}

	@Test
	public void pagesHoldWhatFitsAndPagingStopsAtBothEnds() {
		// (2 * lineHeight + 2 - 4 + 2) / lineHeight gives 2 lines a page, so 5 lines make 3 pages.
		box.drawText("1#r2#r3#r4#r5", 100, 2 * box.getLineHeight() + 2, false, 0, 0xffffff);
		assertEquals(3, box.getPageCount());
		for (int i = 0; i < 4; i++) {
			box.nextPage();
		}
		assertEquals(3, box.getPage());
		box.prevPage();
		box.prevPage();
		box.prevPage();
		assertEquals(1, box.getPage());
		// a maximum height caps the box: one line a page
		box.drawText("1#r2#r3#r4#r5", 100, 2 * box.getLineHeight() + 2, false, box.getLineHeight(), 0xffffff);
		assertEquals(5, box.getPageCount());
	}
}
