package engine.gfx;

/**
 * The engine's table of full-screen effects, as GameCanvas drives it: init(30, 15) when it builds
 * its layers (30 effects of at most 15 frames), reset(true) when the level is left, release() when
 * the game ends. This game starts no such effect (its shake is GameCanvas's own and its hits and
 * drops are entities of the effects layer), so the table holds nothing and the calls keep no state.
 */
public class Effects {
	/**
	 * count and frames are not kept: nothing in this game fills the table.
	 */
	public static void init(int count, int frames) {
	}

	/**
	 * There is nothing to clear, whatever all is.
	 */
	public static void reset(boolean all) {
	}

	public static void release() {
	}
}
