/*
 * Drives MenuScreen one key at a time. Each test sets the private state byte by reflection, sends
 * soft keys (-6 left, -7 right) or number key codes to handleKey, and reads the state or cursor
 * back. Some pages are painted into an offscreen image before their keys are sent.
 * Boot.writeRecord sets save markers to pick the saved or unsaved branch, and a Quits MIDlet
 * counts quit calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each menu page's keys, through MenuScreen with the real Boot record stores and the real Layer. */
public class MenuScreenTest {
	/** A MIDlet that only counts quit() calls (made on a thread of its own, as the emulator keeps one context a thread). */
	static class Quits extends CMidlet {
		int count;

		public void quit() {
			count++;
		}
	}

	private static Quits midlet;
	private static Graphics g;
	private MenuScreen menu;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.init();
		// The array lets the lambda hand the MIDlet back, and join makes sure it is set before it
		// is read.
		final Quits[] made = new Quits[1];
		Thread maker = new Thread(() -> made[0] = new Quits());
		maker.start();
		maker.join();
		midlet = made[0];
		g = Image.createImage(176, 220).getGraphics();
	}

	@Before
	public void attach() {
		menu = new MenuScreen();
		// Each test gets a new MenuScreen and Layer, and the quit count is set back to zero.
		menu.attach(Emulator.canvas(), midlet, new Layer(176, 220, -1, true, true));
		midlet.count = 0;
	}

	@Test
	public void theMusicAnswerIsKeptAndTheLayerServesTheMoreGamesAndExitPages() throws Exception {
		boolean music = GameCanvas.musicEnabled;
		try {
			GameCanvas.musicEnabled = false;
			setState(0);
			menu.handleKey(-6);
			menu.paintState(g);
			// On page 0, the left soft key followed by a paint turns music on and moves to the
			// main menu, page 3.
			assertTrue(GameCanvas.musicEnabled);
			assertEquals(3, state());
		} finally {
			GameCanvas.musicEnabled = music;
		}
		// more games: back, or confirm, which hands the key to the Layer and quits
		setState(7);
		menu.handleKey(-7);
		assertEquals(3, state());
		setState(7);
		menu.handleKey(-6);
		assertEquals(1, midlet.count);
		// exit: back, or yes, which sets the Layer's farewell page without quitting yet
		setState(11);
		menu.handleKey(-7);
		assertEquals(3, state());
		setState(11);
		menu.handleKey(-6);
		assertEquals(12, state());
		// The count is still 1 from the more-games quit above, so the exit page's yes moved to
		// page 12 without another quit call.
		assertEquals(1, midlet.count);
	}

	@Test
	public void titleKeyPutsTheCursorOnContinueWhenAGameWasSaved() throws Exception {
		// Record 1 of store 1 holding 1 marks a saved game, so the title key 53 opens the main
		// menu with the cursor at index 1.
		Boot.writeRecord((byte) 1, 1, new byte[] { 1 });
		setState(2);
		menu.handleKey(53);
		assertEquals(3, state());
		assertEquals(1, menu.menuIndex);
	}

	@Test
	public void mainMenuWrapsAndOpensTheEntryUnderTheCursor() throws Exception {
		setState(3);
		menu.paintState(g);
		menu.handleKey(52);
		assertEquals(6, menu.menuIndex);
		// There are seven entries, 0..6: key 52 from 0 wraps to 6, and key 54 from 6 wraps to 0.
		menu.handleKey(54);
		assertEquals(0, menu.menuIndex);
		menu.menuIndex = 3;
		menu.handleKey(-6);
		assertEquals(4, state());
	}

	@Test
	public void continueWithoutASaveShowsNoArchiveUntilBack() throws Exception {
		// A -1 here means no saved game. Page 9 ignores the left soft key, and only back leaves
		// it.
		Boot.writeRecord((byte) 2, 1, new byte[] { -1 });
		setState(3);
		menu.menuIndex = 1;
		menu.handleKey(53);
		assertEquals(9, state());
		menu.handleKey(-6);
		assertEquals(9, state());
		menu.handleKey(-7);
		assertEquals(3, state());
	}

	@Test
	public void newGameOverASaveAsksFirstAndBackKeepsIt() throws Exception {
		// A two-byte record counts as a save, so new game opens the question page 10. The end of
		// the test puts -1 back.
		Boot.writeRecord((byte) 2, 1, new byte[] { 1, 2 });
		setState(3);
		menu.menuIndex = 0;
		menu.handleKey(-6);
		assertEquals(10, state());
		menu.paintState(g);
		menu.handleKey(-7);
		assertEquals(3, state());
		Boot.writeRecord((byte) 2, 1, new byte[] { -1 });
	}

	@Test
	public void settingsLeftSoftKeyTogglesMusicAndRightGoesBack() throws Exception {
		boolean music = GameCanvas.musicEnabled;
		try {
			setState(4);
			menu.handleKey(-6);
			assertEquals(!music, GameCanvas.musicEnabled);
			menu.handleKey(-7);
			assertEquals(3, state());
		} finally {
			GameCanvas.musicEnabled = music;
		}
	}

	@Test
	public void helpPagesTurnAndAboutIsLaidOutAfreshOverThem() throws Exception {
		setState(3);
		menu.menuIndex = 4;
		menu.handleKey(-6);
		assertEquals(5, state());
		menu.paintState(g);
		int helpPages = GameCanvas.renderer.getPageCount();
		assertTrue(helpPages > 1);
		menu.handleKey(56);
		menu.paintState(g);
		assertEquals(2, GameCanvas.renderer.getPage());
		menu.handleKey(50);
		assertEquals(1, GameCanvas.renderer.getPage());
		// This leaves help on its second page, so the about page starting at page 1 shows that the
		// renderer was reset.
		menu.handleKey(56);
		menu.handleKey(-7);
		assertEquals(3, state());
		// about, opened over the help's second page, shows its own text from its first page
		menu.menuIndex = 5;
		menu.handleKey(-6);
		assertEquals(6, state());
		menu.paintState(g);
		assertEquals(1, GameCanvas.renderer.getPage());
		assertTrue(GameCanvas.renderer.getPageCount() < helpPages);
		menu.handleKey(-7);
		assertEquals(3, state());
	}

	@Test
	public void losePageReturnsToTheMenuOnTheLeftSoftKey() throws Exception {
		// On the lose page 13, the right soft key is ignored and only the left one returns to page
		// 3.
		setState(13);
		menu.paintState(g);
		menu.handleKey(-7);
		assertEquals(13, state());
		menu.handleKey(-6);
		assertEquals(3, state());
	}

	private void setState(int value) throws Exception {
		stateField().setByte(menu, (byte) value);
	}

	private int state() throws Exception {
		return stateField().getByte(menu);
	}

	/**
	 * Looks up MenuScreen's private byte field on each call.
	 */
	private static Field stateField() throws Exception {
		Field f = MenuScreen.class.getDeclaredField("state");
		f.setAccessible(true);
		return f;
	}
}
