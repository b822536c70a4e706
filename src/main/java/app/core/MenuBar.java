package app.core;

import javax.microedition.lcdui.Graphics;

import engine.gfx.Background;

/**
 * A layer of entities that the scene updates and draws: the player (GameScreen, layer 3), the
 * units (UnitAi, layer 1), the effects (GameLogic, layer 4), the map objects (Panel, layer 0) and
 * the toolbar (a plain MenuBar, layer 2). An entity is addressed by its index in the layer; a
 * removed entity keeps its slot and its id until spawn reuses the slot.
 *
 * spawn(x, y, id, vx, vy, flip, image, kind, subtype, animation, type): x, y world pixels (y is the
 * feet); id what getId returns and indexOf looks for; vx, vy the starting velocity; flip starts it
 * mirrored (facing left); image is not drawn (the art is a flat rectangle); kind and subtype pick
 * its group of /rdataj.bin (LevelDataLoader); animation starts at frame 0; type is what getType
 * returns (101..114 units, 201 the player, 201..214 effects).
 *
 * Animations are global: an id indexes ANIMATIONS and MOTIONS. Each tick updateAnimation moves the
 * entity by its velocity, then steps the frame; at the end a looping animation starts again and
 * the other stays on its last frame, and isAnimationDone turns true. An animation with motion sets
 * the velocity from its frame (dx mirrored when flagged). An id missing from the table is a still
 * picture of one frame without boxes.
 *
 * Boxes are relative to (x, y) and mirrored when flagged: the body box (getPadX/getPadY,
 * getWidth/getHeight) is what gets hit; the player's is a vertical line (width 0) but in its attack
 * animations, as UnitAi.processCombat lets units hit the player only while it has no width. The
 * attack box (getOffsetX/getOffsetY, getBaseWidth/getBaseHeight) exists only on the attack frames;
 * on the others it is NO_BOX pixels away, as LevelDataLoader counts boxes that merely touch as
 * overlapping.
 */
public class MenuBar {
	/** Offset of an attack box that the current frame does not have. */
	private static final int NO_BOX = 10000;

	/** Fields of an ANIMATIONS row. */
	private static final int FRAMES = 0, LOOP = 1, BODY_X = 2, BODY_Y = 3, BODY_W = 4, BODY_H = 5, BODY_LINE = 6,
			HIT_X = 7, HIT_Y = 8, HIT_W = 9, HIT_H = 10, HIT_FIRST = 11, HIT_LAST = 12;

	/**
	 * Animation table: row id = { frames, loop 0/1, body x, y, w, h, body is a line 0/1 (width 0 at
	 * x + w / 2), attack box x, y, w, h, first and last frame with the attack box (-1 none) }.
	 * 0, 1 effects (bursts, dust, quake pieces; six frames), 4, 5, 9 enemy shots, 11, 13 the player's
	 * skill shots; 20..32 the player; 40..44 units; 50 NPCs; 55 map objects (the checkpoint).
	 */
	private static final int[][] ANIMATIONS = new int[56][];
	/** Motion per animation: dx, dy of each frame, or one pair for every frame; null = no motion. */
	private static final int[][] MOTIONS = new int[56][];

	private static void define(int id, int[] animation, int[] motion) {
		ANIMATIONS[id] = animation;
		MOTIONS[id] = motion;
	}

	static {
		// Six frames that play once, with no body and no attack frames, so paint skips them. The
		// null motion keeps the velocity given at spawn.
		int[] effect = { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1 };
		define(0, effect, null);
		define(1, effect, null);
		// One looping frame whose attack box equals its body on frame 0, so a shot is always
		// armed. The single motion pair applies to every frame, and a flagged shot moves at -5.
		int[] shot = { 1, 1, -4, -4, 8, 8, 0, -4, -4, 8, 8, 0, 0 };
		define(4, shot, new int[] { 5, 0 });
		define(5, shot, new int[] { 5, 0 });
		define(9, new int[] { 1, 1, -6, -6, 12, 12, 0, -6, -6, 12, 12, 0, 0 }, new int[] { 5, 0 });
		define(11, new int[] { 1, 1, -8, -24, 16, 16, 0, -8, -24, 16, 16, 0, 0 }, new int[] { 6, 0 });
		define(13, new int[] { 1, 1, -12, -12, 24, 24, 0, -12, -12, 24, 24, 0, 0 }, new int[] { 4, 0 });
		// the player: body 12 x 28, a line unless attacking
		define(20, new int[] { 8, 1, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		define(21, new int[] { 4, 1, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 4, 0 });
		// One dx, dy pair per frame: 4 frames need 8 values. A motion row must hold 2 or 2 *
		// frames values, or loadMotion reads past its end.
		define(22, new int[] { 4, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 4, -12, 4, -12, 4, -12, 4, -8 });
		// Eleven pairs: dy runs from -6 up to 8, a rise and then a fall.
		define(23, new int[] { 11, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 },
				new int[] { 4, -6, 4, -4, 4, -2, 4, -1, 4, 0, 4, 0, 4, 1, 4, 2, 4, 4, 4, 6, 4, 8 });
		// A dx of -4 moves against the facing.
		define(24, new int[] { 4, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { -4, 0 });
		define(25, new int[] { 12, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		define(26, new int[] { 8, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		define(27, new int[] { 12, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		// Not a line (BODY_LINE 0), so the body has width here and units cannot hit the player.
		// The attack box is on frames 2 and 3; flagged, it runs from -(4 + 22) = -26 to -4.
		define(28, new int[] { 6, 1, -6, -28, 12, 28, 0, 4, -26, 22, 22, 2, 3 }, new int[] { 0, 0 });
		// The attack box is on frames 2 to 5, spanning [x - 4, x + 40), or [x - 40, x + 4) when
		// flagged.
		define(29, new int[] { 8, 0, -6, -28, 12, 28, 0, -4, -36, 44, 36, 2, 5 }, new int[] { 0, 0 });
		// The attack box is present on all six frames while the player moves 8 per frame.
		define(30, new int[] { 6, 0, -6, -28, 12, 28, 0, 0, -28, 20, 28, 0, 5 }, new int[] { 8, 0 });
		define(31, new int[] { 4, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 4, -8 });
		define(32, new int[] { 3, 0, -6, -28, 12, 28, 1, 0, 0, 0, 0, -1, -1 }, new int[] { 4, 0 });
		// units: body 16 x 24; 43 melee (attack box on frame 4), 44 ranged (UnitAi fires at frame 7, 15 or 19)
		define(40, new int[] { 12, 1, -8, -24, 16, 24, 0, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		define(41, new int[] { 16, 1, -8, -24, 16, 24, 0, 0, 0, 0, 0, -1, -1 }, new int[] { 2, 0 });
		define(42, new int[] { 4, 0, -8, -24, 16, 24, 0, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		// The attack box exists only on frame 4.
		define(43, new int[] { 8, 0, -8, -24, 16, 24, 0, 0, -20, 24, 16, 4, 4 }, new int[] { 0, 0 });
		define(44, new int[] { 20, 0, -8, -24, 16, 24, 0, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		define(50, new int[] { 12, 1, -7, -28, 14, 28, 0, 0, 0, 0, 0, -1, -1 }, new int[] { 0, 0 });
		// Null motion: the map object keeps the velocity it was spawned with.
		define(55, new int[] { 1, 1, -6, -32, 12, 32, 0, 0, 0, 0, 0, -1, -1 }, null);
	}

	/**
	 * A single frame that does not loop and has no boxes; isAnimationDone turns true on the first
	 * update.
	 */
	private static final int[] STILL = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1 };

	/** A hidden layer (constructed with false) keeps its entities but paint draws nothing. */
	private final boolean visible;
	private int layerId = -1;
	private int capacity;
	private int count;

	/**
	 * Parallel arrays indexed by slot, all of length capacity.
	 */
	private int[] xs, ys, velocityXs, velocityYs, animations, frames;
	private short[] ids, types;
	private byte[] kinds, subtypes;
	private boolean[] flagged, removed, done;

	public MenuBar(boolean visible) {
		this.visible = visible;
		// Zero capacity until the scene calls setLayer; a spawn before that throws
		// ArrayIndexOutOfBoundsException.
		setLayer(0, (byte) -1);
	}

	/**
	 * Gives the layer room for capacity entities and its LevelDataLoader group (layerId); removes
	 * every entity. The scene sizes the layer's cells with
	 * LevelDataLoader.setCellCount(getLayerId(), getCapacity()).
	 */
	public void setLayer(int capacity, byte layerId) {
		// All arrays are replaced, so every entity's data is lost, not only counted out.
		this.capacity = capacity;
		this.layerId = layerId;
		xs = new int[capacity];
		ys = new int[capacity];
		velocityXs = new int[capacity];
		velocityYs = new int[capacity];
		animations = new int[capacity];
		frames = new int[capacity];
		ids = new short[capacity];
		types = new short[capacity];
		kinds = new byte[capacity];
		subtypes = new byte[capacity];
		flagged = new boolean[capacity];
		removed = new boolean[capacity];
		done = new boolean[capacity];
		count = 0;
	}

	public int getLayerId() {
		return layerId;
	}

	public int getCapacity() {
		return capacity;
	}

	/** Removes every entity; the next spawn gets index 0. */
	public void clear() {
		// Old slot data stays, but spawn rewrites every field it uses, including the removed flag.
		count = 0;
	}

	/** Life cycle (GameCanvas): entering the level, leaving it, unloading and exiting all empty the layer. */
	public void onEnter() {
		clear();
	}

	public void onLeave() {
		clear();
	}

	public void unload() {
		clear();
	}

	public void onExit() {
		clear();
	}

	public void dispose() {
		clear();
	}

	/** Adds an entity (arguments: see the class comment) and returns its index: the first removed slot, else the next one. */
	public int spawn(int x, int y, short id, byte vx, byte vy, boolean flip, String image, byte kind, byte subtype,
			byte animation, short type) {
		int index = 0;
		// Reuses the first removed slot, and count grows only when there is none. The caller keeps
		// count within capacity; nothing here checks it.
		while (index < count && !removed[index]) {
			index++;
		}
		if (index == count) {
			count++;
		}
		xs[index] = x;
		ys[index] = y;
		ids[index] = id;
		types[index] = type;
		kinds[index] = kind;
		subtypes[index] = subtype;
		flagged[index] = flip;
		removed[index] = false;
		velocityXs[index] = vx;
		velocityYs[index] = vy;
		// This comes after the flag and velocity are set. For an animation with motion, loadMotion
		// overwrites vx and vy, mirrored by flip. Only animations without motion keep the vx and
		// vy given here.
		setFrame(index, animation, 0);
		return index;
	}

	/** The number of slots in use, removed ones included: the bound of a loop over the layer. */
	public int spriteCount() {
		return count;
	}

	/** The index of the entity with this id (a live one before a removed one), or -1. */
	public int indexOf(short id) {
		int found = -1;
		// A live entity wins. A removed match is returned only if no live entity has the id.
		for (int i = 0; i < count; i++) {
			if (ids[i] == id) {
				if (!removed[i]) {
					return i;
				}
				if (found < 0) {
					found = i;
				}
			}
		}
		return found;
	}

	/** moveEntity(i, true) removes entity i, moveEntity(i, false) brings it back. */
	public void moveEntity(int index, boolean remove) {
		// Nothing else is reset; once removed, the slot can be taken by the next spawn.
		removed[index] = remove;
	}

	public boolean isRemoved(int index) {
		return removed[index];
	}

	/** True for slots without a live entity: LevelDataLoader.refreshCells leaves their cells alone. */
	public boolean isLocked(int index) {
		// Indexes at or past count count as locked too.
		return index >= count || removed[index];
	}

	public int getX(int index) {
		return xs[index];
	}

	public int getY(int index) {
		return ys[index];
	}

	public void moveTo(int index, int x, int y) {
		xs[index] = x;
		ys[index] = y;
	}

	public void setX(int index, int x) {
		xs[index] = x;
	}

	/** Sets y (not a step). */
	public void moveY(int index, int y) {
		ys[index] = y;
	}

	/**
	 * On an animation with motion, this lasts one tick: updateAnimation moves by it, then
	 * loadMotion replaces it.
	 */
	public void setVelocity(int index, byte vx, byte vy) {
		velocityXs[index] = vx;
		velocityYs[index] = vy;
	}

	public int getVelocityX(int index) {
		return velocityXs[index];
	}

	public int getVelocityY(int index) {
		return velocityYs[index];
	}

	public int getId(int index) {
		return ids[index];
	}

	public short getType(int index) {
		return types[index];
	}

	public int getKind(int index) {
		return kinds[index];
	}

	public int getSubtype(int index) {
		return subtypes[index];
	}

	/** Mirrored (facing left). LevelDataLoader sets it with the facing of the entity's cell. */
	public boolean isFlagged(int index) {
		return flagged[index];
	}

	public void setFlagged(int index, boolean flag) {
		// Only a change reloads the motion, so the sign of dx follows the new facing.
		if (flagged[index] != flag) {
			flagged[index] = flag;
			loadMotion(index);
		}
	}

	/** Starts animation at frame (LevelDataLoader passes frame 0). */
	public void setFrame(int index, int animation, int frame) {
		animations[index] = animation;
		frames[index] = frame;
		done[index] = false;
		loadMotion(index);
	}

	/** Puts the current animation on frame (GameLogic steps some effects by hand). */
	public void setFrame(int index, byte frame) {
		// Neither done nor the velocity is touched; the motion of the new frame applies from the
		// next tick.
		frames[index] = frame;
	}

	/** The frame reached in the current animation, 0 first. */
	public int getFrame(int index) {
		return frames[index];
	}

	public boolean isAnimationDone(int index) {
		return done[index];
	}

	/** One tick of entity index: move by the velocity, then step the animation (see the class comment). */
	public void updateAnimation(int index) {
		if (removed[index]) {
			return;
		}
		// It moves first, with the velocity loaded for the current frame, so frame f's motion is
		// used on the tick that leaves f.
		xs[index] += velocityXs[index];
		ys[index] += velocityYs[index];
		int[] animation = animation(index);
		// With 6 frames, five ticks reach frame 5 and the sixth sets done. A looping animation is
		// back on frame 0 then, and done stays true until the next step.
		if (frames[index] < animation[FRAMES] - 1) {
			frames[index]++;
			done[index] = false;
		} else {
			done[index] = true;
			if (animation[LOOP] == 1) {
				frames[index] = 0;
			}
		}
		// Loaded after the step, so the velocity matches the new frame.
		loadMotion(index);
	}

	private int[] animation(int index) {
		// Animation ids must be from 0 to 55; an id outside that range throws.
		int[] animation = ANIMATIONS[animations[index]];
		return animation != null ? animation : STILL;
	}

	private void loadMotion(int index) {
		int[] motion = MOTIONS[animations[index]];
		if (motion == null) {
			return;
		}
		// For example, animation 23 on frame 3 reads pair 6: dx 4, dy -1.
		int pair = motion.length == 2 ? 0 : 2 * frames[index];
		velocityXs[index] = flagged[index] ? -motion[pair] : motion[pair];
		velocityYs[index] = motion[pair + 1];
	}

	/** Left edge of a box [x, x + w) relative to the entity, mirrored about the entity's x when flagged. */
	private int edge(int index, int x, int w) {
		// With x = 4 and w = 22, a flagged entity gets -26. A centered box such as x = -6, w = 12
		// stays at -6.
		return flagged[index] ? -(x + w) : x;
	}

	public int getPadX(int index) {
		int[] animation = animation(index);
		if (animation[BODY_LINE] == 1) {
			// The line sits at -6 + 12 / 2 = 0, which is 0 for both facings.
			return edge(index, animation[BODY_X] + animation[BODY_W] / 2, 0);
		}
		return edge(index, animation[BODY_X], animation[BODY_W]);
	}

	public int getPadY(int index) {
		return animation(index)[BODY_Y];
	}

	public short getWidth(int index) {
		int[] animation = animation(index);
		return (short) (animation[BODY_LINE] == 1 ? 0 : animation[BODY_W]);
	}

	public short getHeight(int index) {
		return (short) animation(index)[BODY_H];
	}

	private boolean hasAttackBox(int index) {
		int[] animation = animation(index);
		// HIT_FIRST -1 means the animation has no attack frames.
		return animation[HIT_FIRST] >= 0 && frames[index] >= animation[HIT_FIRST] && frames[index] <= animation[HIT_LAST];
	}

	public int getOffsetX(int index) {
		int[] animation = animation(index);
		// When there is no box, both the width and the height are 0 at NO_BOX.
		return hasAttackBox(index) ? edge(index, animation[HIT_X], animation[HIT_W]) : NO_BOX;
	}

	public int getOffsetY(int index) {
		return hasAttackBox(index) ? animation(index)[HIT_Y] : NO_BOX;
	}

	public int getBaseWidth(int index) {
		return hasAttackBox(index) ? animation(index)[HIT_W] : 0;
	}

	public int getBaseHeight(int index) {
		return hasAttackBox(index) ? animation(index)[HIT_H] : 0;
	}

	/**
	 * Draws every live entity at the scroll offset (Background.getOffsetX/Y): its body box, as wide
	 * as the drawn body even where the body is a line, filled with the color of its kind.
	 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		int scrollX = Background.getOffsetX();
		int scrollY = Background.getOffsetY();
		for (int i = 0; i < count; i++) {
			int[] animation = animation(i);
			// Effects and still pictures have a zero-sized body and are not drawn. The body is
			// drawn as wide as BODY_W even where it counts as a line.
			if (removed[i] || animation[BODY_W] == 0 || animation[BODY_H] == 0) {
				continue;
			}
			g.setColor(colorOf(i));
			g.fillRect(xs[i] + edge(i, animation[BODY_X], animation[BODY_W]) - scrollX, ys[i] + animation[BODY_Y] - scrollY, animation[BODY_W], animation[BODY_H]);
		}
	}

	/** The fill color of an entity: one flat color per kind (0xRRGGBB). */
	private int colorOf(int index) {
		// Kinds are bytes, so kinds from 115 up reach only 127, and a negative kind falls through
		// to the last color.
		int kind = kinds[index];
		if (kind == 100) {
			return 0x2040E0; // the player
		} else if (kind >= 105 && kind <= 111) {
			return 0x20A040; // NPCs
		} else if (kind >= 101 && kind <= 104) {
			return 0xD03020; // enemies
		} else if (kind >= 112 && kind <= 114) {
			return 0x8020A0; // bosses
		} else if (kind >= 115) {
			return 0xE0C020; // map objects
		} else if (kind == 10 || kind == 11) {
			return 0x40E0E0; // the player's skill shots
		}
		return 0xFF8000; // other effects (enemy shots)
	}
}
