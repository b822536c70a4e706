/*
 * Runs the player's side of a tile-based platform game screen. handleKey maps phone keys to
 * numbered commands, and handleCommand turns those into player state codes in LevelDataLoader
 * group 3, row 0, paying skill costs from cell flag 2. processTurn handles the type-201 player
 * sprite: it places queued Database items and calls updatePlayerMove, which probes 16-pixel tiles
 * around the player to clear or keep each velocity component. processStep moves finished states
 * on, mostly back to state 0. Fields such as turnState, airJumpsLeft, pending, cancelled and
 * dropThrough carry information between these calls, and handleRelease clears the per-key ones.
 * drawStatusBars draws two proportional bars from the same cell flags, and storeEntries and
 * loadEntry copy rows of game.game.kind to and from SaveData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import app.core.MenuBar;
import engine.gfx.Background;
import app.base.data.Database;

/**
 * Sprite index 0 is the player in all the movement code (getX(0), getY(0), setVelocity(0, ...)).
 * Row 0 of group 3 holds its state: value 0 is the state code and value 1 the facing, where 2
 * sends the side probes and effects to x minus 15 or 40 and 3 sends them to x plus.
 */
public class GameScreen extends MenuBar {

   /**
    * game.game, game.session, game.units, game.effects, game.board and game.input are all reached
    * through this canvas, so it must be set, as the constructor does, before any method that uses
    * them runs.
    */
   private GameCanvas game;

   // Constants

   public static  final  int TILE_IDLE=0;
   public static  final  int TILE_NONE=0;
   public static  final  int ROW_LIMIT=33;
   public static  final  int COL_LIMIT=50;
   public static  final  int MODE_DEFAULT=0;
   public static  final  int MASK_LOW=31;
   public static  final  int SCREEN_WIDTH=271;
   public static  final  int BAR_MAX_WIDTH=142;
   public static  final  int SPEED_SLOW=5;
   public static  final  int COLOR_MAX=255;
   public static  final  int COLOR_RED_LEVEL=29;
   public static  final  int COLOR_ORANGE_LEVEL=7;
   public static  final  int MASK_HIGH=31;
   public static  final  int SCREEN_HEIGHT_MAX=280;
   public static  final  int BAR_SECOND_WIDTH=137;
   public static  final  int BUTTON_COUNT=3;
   public static  final  int COLOR_BLUE_R=66;
   public static  final  int COLOR_BLUE_G=124;
   public static  final  int COLOR_BLUE_B=243;

	/**
	 * tickCount counts processTurn calls while active is true and wraps at 8. pending is set to 1
	 * by the fire key and by every key release, and lets processStep end state 7 once cancelled is
	 * false.
	 */
	int tickCount, pending;
	/**
	 * selected is true while a left or right key is held. casting marks a skill started by key 7
	 * or 9 until processStep returns the player to state 0.
	 */
	boolean selected, casting;
	int score;
	boolean visible;
	int level;
	/**
	 * Static, so one value is shared by every GameScreen; resetState sets it back to 0.
	 */
	static int counter;
	/**
	 * busy is set when processStep ends state 14. locked allows only one fire press per time in
	 * the air, until a landing clears it. While cancelled is true, processStep forces state 7
	 * again on each call.
	 */
	boolean busy, done, locked, ready, active, cancelled;
	boolean wasPressed;
	/**
	 * turnState is 1 once updatePlayerMove finds tile 1 or 3 under a player who is not moving up,
	 * and 0 while there is no ground or after a jump. moveState only holds back the change from
	 * state 2 to 3 in processStep. dropThrough is 1 from key 2 on a tile-3 floor until the drop
	 * completes or the down key is released.
	 */
	int lastDir, timer, moveState, turnState, dropThrough, offset;
	/**
	 * Static like counter, so all instances share one stage; processTurn raises it by one for
	 * every 8 calls while active is true.
	 */
	static int stage;
	int moveX, moveY;
	boolean shown;
	/**
	 * handleCommand wraps hitCount back to 0 once it goes above 2; resetState clears both fields.
	 */
	int hitCount, combo;
	boolean failed, armed, dirty, hidden, blocked;
	int coinDelay, timeA, timeB;
	/**
	 * Only index 4 is read here: key 8 adds damage[4] to cell flag 6 when its skill starts.
	 */
	int[] damage = new int[5];
	int pendingId, heroKind, monsterKind;

	/** Keys reach the player only while true (the scene checks it); UnitAi clears it while an NPC's script runs. */
	boolean inputEnabled = true;
	/** False once the player has died; resetState makes it true again. */
	boolean alive = true;
	/** Bonus granted while the player stands at an NPC of type 106 (0 elsewhere). */
	int bonus;
	/** 1 while a left/right key is held (handleCommand 3/4), 0 after its release. */
	int direction;
	/** KeyHandler's command 11 writes them; nothing reads them. */
	boolean falling;
	int frameIndex;
	int speed;

	/** A skill's row of ChatScene.kind as GameLogic reads it: offset = the skill's level. */
	static class Entry {
		int offset;
	}

	/**
	 * Builds a new Entry on each call from column 2 of game.game.kind, the same column that
	 * loadEntry returns as count. skill must be a valid row index, or the array access throws.
	 */
	Entry getEntry(int skill) {
		Entry entry = new Entry();
		entry.offset = game.game.kind[skill][2];
		return entry;
	}

	/**
	 * This writes the same field as setFrozen with the opposite sense, so setInputEnabled(true) is
	 * the same as setFrozen(false).
	 */
	void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
	}

	boolean isInputEnabled() {
		return inputEnabled;
	}

	/** Frozen = no player input (the script's control-mode command unfreezes it). */
	void setFrozen(boolean frozen) {
		inputEnabled = !frozen;
	}

	void setBonus(int value) {
		bonus = value;
	}

	/** True while the player's current animation has not played to its end. */
	boolean isAnimating() {
		return !isAnimationDone(0);
	}

	/**
	 * Every method below that reaches game.* relies on this assignment. drawStatusBars and the
	 * plain field setters do not.
	 */
	public GameScreen(GameCanvas canvas) {
		super(true);
		game = canvas;
		setLayer(1, (byte) 3);
	}

	/**
	 * initialize, suspend and resume do nothing. State is instead reset by resetState and moved on
	 * by handleCommand, processTurn and processStep.
	 */
	public void initialize() {
	}

	public void suspend() {
	}

	public void resume() {
	}

	/**
	 * handleCommand sets selected on left or right and handleRelease clears it. processStep also
	 * clears it when it returns the player to state 0 from most action states.
	 */
	void setSelected(boolean value) {
		selected = value;
	}

	boolean isSelected() {
		return selected;
	}

	void setBusy(boolean value) {
		busy = value;
	}

	boolean isBusy() {
		return busy;
	}

	void setLocked(boolean value) {
		locked = value;
	}

	boolean isLocked() {
		return locked;
	}

	void setDone(boolean value) {
		done = value;
	}

	boolean isDone() {
		return done;
	}

	void setLevel(int value) {
		level = value;
	}

	int getLevel() {
		return level;
	}

	void setVisible(boolean value) {
		visible = value;
	}

	boolean isVisible() {
		return visible;
	}

	void setActive(boolean value) {
		active = value;
	}

	boolean isActive() {
		return active;
	}

	void setReady(boolean value) {
		ready = value;
	}

	boolean isReady() {
		return ready;
	}

	void setCasting(boolean value) {
		casting = value;
	}

	boolean isCasting() {
		return casting;
	}

	void setScore(int value) {
		score = value;
	}

	int getScore() {
		return score;
	}

	/**
	 * stage is static, so the new value is seen by every GameScreen, not just this one.
	 */
	void setStage(int value) {
		stage = value;
	}

	int getStage() {
		return stage;
	}

	/**
	 * The cursor is stored in game.game, not here. resetState sets it to 7 and processTurn passes
	 * it to Database.place.
	 */
	void setCursor(int cursor) {
		game.game.cursor = cursor;
	}

	int getCursor() {
		return game.game.cursor;
	}

   // Tile collision for the player; the facing direction picks the side probed 15 pixels ahead
   public void updatePlayerMove(int dirX, int dirY) {
    // height is only used by the rising branch, to look one tile above the head at top - height -
    // 15.
    final short height = getHeight(0);
    final int currX = getX(0);
    // All probes are measured from top, one pixel above the sprite's y. top + 15, which is y + 14,
    // is the tile every check treats as below, and the row and column used for snapping also come
    // from top.
    int top = getY(0) - 1;
    final int currRow = Background.toRow(top);
    final int currCol = Background.toColumn(currX);
    // The state code is read once into a local, so a state change made by updateCellState during
    // this call does not change which later branch runs.
    final int playerState = LevelDataLoader.getCellValue(3, 0, 0);
    // States 2 and 5 skip these ground checks. For the others, a solid tile (1) 15 pixels ahead at
    // head level clears dirX, and so does one at foot level while turnState is 0.
    if (2 != playerState && 5 != playerState) {
        if (1 == Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top)) {
          dirX = 0;
        }
        if (1 == Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top + 15) && 0 == turnState) {
          dirX = 0;
        }
        byte below = Background.getTile(currX, top + 15);
        // Tile 0 below means there is no ground, so turnState is cleared and the player drops into
        // state 3. States 16 and 17 are kept, and state 7 only falls at phase 30.
        if (0 == below) {
          turnState = 0;
          if (7 == playerState) {
            if (30 == getFrame(0)) {
              LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 3);
            }
          } else if (16 != playerState && 17 != playerState) {
            LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 3);
          }
        } else if (1 == below) {
          if (3 == playerState && turnState == 1) {
            dirX = 0;
            LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
          }
          if (dirY >= 0) {
            turnState = 1;
            airJumpsLeft = 0;
            setLocked(false);
            dirY = 0;
            moveTo(0, currX, 16 * currRow + 16);
          }
        } else if (3 == below) {
          if (3 == playerState && turnState == 1) {
            dirX = 0;
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 0);
          }
          if (0 <= dirY) {
            turnState = 1;
            airJumpsLeft = 0;
            setLocked(false);
            dirY = 0;
            moveTo(0, currX, 16 * currRow + 16);
          }
        }
      }

      // States 2 and 17 take the ceiling branch below, unless the state is 5.
      if (2 != playerState && 17 != playerState || 5 == playerState) {
        // In state 3 a solid tile ahead at head level clears dirX, whatever lies below.
        if (3 == playerState && 5 != playerState) {
          byte frontBelow = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top + 15);
          byte front = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top);
          byte below = Background.getTile(currX, top + 15);
          // On tile 3 below, the first contact sets turnState to 1. A later frame with dropThrough
          // 1, which key 2 sets, re-centres the player half a cell into the column and one pixel
          // lower.
          if (3 == below && 1 == turnState && 1 == dropThrough) {
            turnState = 0;
            dropThrough = 0;
            moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : 8), top + 16);
          } else if (3 == below && 0 == turnState) {
            turnState = 1;
            dropThrough = 0;
          } else if (1 == front && 0 == below) {
            dirX = 0;
          } else if (1 == front && 1 == frontBelow) {
            dirX = 0;
          } else if (1 == front && 1 != frontBelow) {
            dirX = 0;
          }
        } else if (5 == playerState) {
          // The state-5 margin uses two distances. With screen width 240, offset 0 and x 220,
          // screenOffset is 20, which is under 32, so dirX is cleared. With x 20, screenOffset is
          // 220, and 240 - 220 = 20 also clears it.
          int screenOffset = GameCanvas.screenWidth + Background.getOffsetX() - getX(0);
          byte frontBelow = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top + 15);
          byte back = Background.getTile(currX - 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top);
          byte below = Background.getTile(currX, top + 15);
          // For state 5 the probe looks behind rather than ahead. Falling uses a fixed dirY of 14,
          // and dirX is only cleared when something blocks from behind.
          if (1 == back && 0 == below) {
            dirX = 0;
            dirY = 14;
          } else if (1 == back && 1 == frontBelow && 1 == below) {
            dirX = 0;
            dirY = 0;
            // When blocked from behind with ground under both the player and the tile ahead, the
            // player stops and snaps to the column centre 16 * currCol + 8 and the row bottom. For
            // example, column 4 and row 6 give (72, 112).
            moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : 8), 16 * currRow + 16);
          } else if (0 == below) {
            dirY = 14;
          } else if (0 == back && 1 == below) {
            dirY = 0;
            moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : 8), 16 * currRow + 16);
          } else if (55 != back && 55 != frontBelow && 55 != below) {
            if (55 == back && 1 == frontBelow && 1 == below) {
              dirY = 0;
            } else if (3 == below) {
              dirY = 0;
            }
          } else {
            dirX = 0;
            dirY = 0;
          }
          // keep a 32 pixel margin to both screen edges
          if (32 > screenOffset || 32 > GameCanvas.screenWidth - screenOffset) {
            dirX = 0;
          }
        } else {
          // The remaining states check the head, front and below tiles. Tile 55 below always
          // starts a fall (state 3), and when the front is also solid, dirX is cleared as well.
          byte head = Background.getTile(currX, top);
          byte front = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top);
          byte below = Background.getTile(currX, top + 15);
          // A wall ahead, a floor below and open head room stop the player and re-centre it in the
          // column at the row bottom.
          if (1 == front && 1 == below && 1 != head) {
            dirX = 0;
            moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : 8), 16 * currRow + 16);
          } else if (55 == below && 55 == front) {
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 3);
          } else if (55 == below && 1 == front) {
            dirX = 0;
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 3);
          } else if (55 == below) {
            LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 3);
          } else if (1 == head && 1 == front) {
            dirX = 0;
            moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : -8), 16 * currRow + 16);
          }
        }
      } else {
        // The rising states 2 and 17 look one tile above the head, top - height - 15, both at x
        // and 15 pixels ahead.
        byte head = Background.getTile(currX, top);
        byte frontAbove = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top - height - 15);
        byte front = Background.getTile(currX + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), top);
        byte above = Background.getTile(currX, top - height - 15);
        // A wall ahead with open space above stops horizontal motion and centres the player in the
        // column, but keeps the current y, so the rise goes on.
        if (1 == front && 0 == above && 1 != head) {
          dirX = 0;
          moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : 8), top);
        } else if (1 == above && 1 == frontAbove && 1 != front) {
          dirY = 0;
          turnState = 0;
          if (7 != playerState && 16 != playerState && 17 != playerState) {
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 3);
          }
        } else if (1 == above && 1 == frontAbove && 1 == front) {
          dirX = 0;
          dirY = 0;
          turnState = 0;
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 3);
        } else if (1 == front && 1 == frontAbove) {
          dirX = 0;
        } else if (1 == front && 1 != frontAbove) {
          dirX = 0;
        } else if (1 == front && 1 == head) {
          dirX = 0;
          moveTo(0, 16 * currCol + (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? 8 : -8), 16 * currRow + 16);
        }
      }
      // The final components are written back as bytes, so they must fit in -128 to 127; 14, the
      // fall speed used above, does.
      setVelocity(0, (byte) dirX, (byte) dirY);
  }

  // GUI RENDERING

  public static void drawStatusBars(Graphics buffer) {

    // Cell flag 1 is the first bar's maximum and flag 0 its current value. Both bars start at half
    // the screen width minus 88 and sit 48 and 39 pixels above the bottom. The maximum must not be
    // 0, because the integer divisions would throw.
    int maximum = LevelDataLoader.getCellFlag(3, 0, 1);
    int current = LevelDataLoader.getCellFlag(3, 0, 0);

    buffer.setColor(255, 29, 7);
    // If the fill would be under one eightieth of full, a 1-pixel sliver is drawn instead. For
    // example, 1 of 100 gives 80 * 1 / 100 = 0, so the sliver is drawn, and a value of 0 also
    // draws it.
    if (80 * current / maximum < 1) {
        buffer.fillRect((GameCanvas.screenWidth >> 1) - 88, GameCanvas.screenHeight - 48, 1, 5);
    } else {
        // The fill width is proportional. For example, with current 50 and maximum 100, the width
        // is 142 * 50 / 100 = 71 pixels.
        buffer.fillRect((GameCanvas.screenWidth >> 1) - 88, GameCanvas.screenHeight - 48, BAR_MAX_WIDTH * current / maximum, 5);
    }
    // White is set again after each bar, so drawing done after this method does not keep the bar
    // colour.
    buffer.setColor(COLOR_MAX, COLOR_MAX, COLOR_MAX);

    // The second bar uses flag 3 as its maximum and flag 2, the balance that pays skill costs, as
    // its current value.
    maximum = LevelDataLoader.getCellFlag(3, 0, 3);
    current = LevelDataLoader.getCellFlag(3, 0, 2);

    buffer.setColor(COLOR_BLUE_R, COLOR_BLUE_G, COLOR_BLUE_B);
    // Raising the maximum to the current value caps the bar at its full 137 pixels. For example,
    // current 150 over maximum 100 draws 137 pixels, not 205.
    if (current > maximum) { maximum = current; }

    if (80 * current / maximum < 1) {
        buffer.fillRect((GameCanvas.screenWidth >> 1) - 88, GameCanvas.screenHeight - 39, 1, 3);
    } else {
       // For example, current 30 of 60 gives 137 * 30 / 60 = 68 pixels.
       buffer.fillRect((GameCanvas.screenWidth >> 1) - 88, GameCanvas.screenHeight - 39, BAR_SECOND_WIDTH * current / maximum, 3);
    }

    buffer.setColor(COLOR_MAX, COLOR_MAX, COLOR_MAX);
  }

   /**
    * When game.session reports full, the player is put into state 5 (the five-argument call also
    * passes 3). In that case nothing else runs, not even updateAnimation.
    */
   public void processTurn(int actorIdx) {

      int dirX  = getVelocityX(0);
      int dirY = getVelocityY(0);
      short currKind = getType(0);
      // top is the tile one tile-height above the head and body the tile 15 pixels ahead at the
      // sprite's y. Both are read before this call changes any speed, and only the state 9 and 14
      // checks use them.
      byte top = Background.getTile(getX(0), getY(0) - getHeight(0) - 15);
      byte body = Background.getTile(getX(0) + 15 * (LevelDataLoader.getCellValue(3, 0, 1) == 2 ? -1 : 1), getY(0));
      if (game.session.isFull()) {
        LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 5, (byte) 3);
      } else {
        // Only a player sprite of type 201 gets the logic below; sprites of other types are only
        // animated.
        if (201 == currKind) {
          // State 7 falls back to state 0 when the points are non-zero and Database holds at least
          // one entry.
          if (0 != game.game.getPoints() && 7 == LevelDataLoader.getCellValue(3, 0, 0) && 0 != Database.count()) {
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 0);
          }
          // While a left or right key is held on the ground, the player is kept in state 1.
          if (true == isSelected() && 1 == turnState) {
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 1);
          }
          // The active flag set by key 8 drives stage: after 8 calls tickCount wraps to 0 and
          // stage rises by 1, so 24 calls raise it by 3.
          if (true == isActive()) {
            tickCount++;
            if (8 == tickCount) {
              tickCount = 0;
              setStage(getStage() + 1);
            }
          }
          // Only the first Database entry is handled per call. If it has type 3 and kind 5, 4, 3
          // or 1, it is placed at the cursor and at the player's tile coordinates, pixels / 16, so
          // x 100 gives 6. Once the progress for that kind reaches 3, the item goes to the
          // session, the game flag is set and the entry is removed, and the next entry is handled
          // on a later call.
          if (Database.count() > 0) {
            if (Database.getType(0) == 3 && 0 != Database.count() && 5 == Database.getKind(0)) {
              Database.place(getCursor(), 0, getX(0) / 16, getY(0) / 16);
              if (3 == Database.getProgress(Database.getKind(0))) {
                    game.session.addEntry(Database.getItemId(0), Database.getAmount(0));
                    game.game.setFlag(true);
                    Database.remove(0);
              }
            } else if (Database.getType(0) == 3 && 0 != Database.count() && 4 == Database.getKind(0)) {
              Database.place(getCursor(), 0, getX(actorIdx) / 16, getY(0) / 16);
              if (3 == Database.getProgress(Database.getKind(0))) {
                    game.session.addEntry(Database.getItemId(0), Database.getAmount(0));
                    game.game.setFlag(true);
                    Database.remove(0);
              }
            } else if (Database.getType(0) == 3 && 0 != Database.count() && 3 == Database.getKind(0)) {
                Database.place(getCursor(), 0, getX(0) / 16, getY(0) / 16);
                if (3 == Database.getProgress(Database.getKind(0))) {
                  game.session.addEntry(Database.getItemId(0), Database.getAmount(0));
                  game.game.setFlag(true);
                  Database.remove(0);
                }
            } else if (Database.getType(0) == 3 && 0 != Database.count() && 1 == Database.getKind(0)) {
              Database.place(getCursor(), 0, getX(0) / 16, getY(0) / 16);
              if (3 == Database.getProgress(Database.getKind(0))) {
                game.session.addEntry(Database.getItemId(0), Database.getAmount(0));
                game.game.setFlag(true);
                Database.remove(0);
              }
            }
          }
          // States 9 and 14 skip the tile collision in updatePlayerMove. For them, a tile 1 or 3
          // above the head zeroes the vertical speed, and in state 14 a tile 1 or 3 ahead zeroes
          // the horizontal speed when the head is clear.
          if (9 != LevelDataLoader.getCellValue(3, 0, 0) && 14 != LevelDataLoader.getCellValue(3, 0, 0)) {
            updatePlayerMove(dirX, dirY);
          }
          if (9 == LevelDataLoader.getCellValue(3, 0, 0) && (1 == top || 3 == top)) {
            dirY = 0;
            setVelocity(0, (byte) dirX, (byte) dirY);
          }
          if (14 == LevelDataLoader.getCellValue(3, 0, 0) && (1 == top || 3 == top)) {
            dirY = 0;
            setVelocity(0, (byte) dirX, (byte) dirY);
          } else if (14 == LevelDataLoader.getCellValue(3, 0, 0) && (1 == body || 3 == body)) {
            dirX = 0;
            setVelocity(0, (byte) dirX, (byte) dirY);
          }
          // In state 14 a solid tile ahead also zeroes dirX when the head check above already took
          // the first branch. So top 1 and body 1 end with both speeds at 0.
          if (14 == LevelDataLoader.getCellValue(3, 0, 0)) {
            if (1 == body) {
              dirX = 0;
              setVelocity(0, (byte) dirX, (byte) dirY);
            }
            if (1 == top) {
              setVelocity(0, (byte) dirX, (byte) 0);
            }
          }
        }
        // Runs for every sprite type, as long as the session is not full.
        updateAnimation(0);
      }
    }

  // For UPDATING ANIMATIONS

   public void processStep(int index) {
    // A fire press (pending 1, state 7) ends here once cancelled is false, returning the player to
    // state 0. Because cancelled forces state 7 again right after, a fire press on the ground
    // stays in state 7 until a key release clears cancelled.
    if (1 == pending && 7 == LevelDataLoader.getCellValue(3, index, 0) && false == cancelled) {
      pending = 0;
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    }
    if (cancelled) {
      LevelDataLoader.updateCellState(this, 3, index, (byte) 7);
    }
    // State 5 with room in the session sets ChatScene.state to 19. processTurn uses the same state
    // code when the session is full.
    if (5 == LevelDataLoader.getCellValue(3, index, 0) && false == game.session.isFull()) {
      ChatScene.state = 19;
    }
    // The chain moves on one state per call. 16 becomes 17 and uses up the air jump, 17 becomes 3,
    // and 2 becomes 3 unless moveState is 1, so a second jump runs 16, 17, 3. State 3 only returns
    // to 0, with a landing effect, once updatePlayerMove has set turnState to 1.
    if (17 == LevelDataLoader.getCellValue(3, index, 0)) {
      LevelDataLoader.updateCellState(this, 3, index, (byte) 3);
      setCasting(false);
    } else if (16 == LevelDataLoader.getCellValue(3, index, 0)) {
      LevelDataLoader.updateCellState(this, 3, index, (byte) 17);
      airJumpsLeft = 0;
    } else if (4 == LevelDataLoader.getCellValue(3, index, 0)) {
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (2 == LevelDataLoader.getCellValue(3, index, 0)) {
      if (1 != moveState) {
        LevelDataLoader.updateCellState(this, 3, index, (byte) 3);
        setCasting(false);
      }
    } else if (3 == LevelDataLoader.getCellValue(3, index, 0)) {
      if (1 == turnState) {
        game.effects.spawn(getX(index), getY(index), (short) 211, (byte) 0, (byte) 0, true, "", (byte) 18, (byte) 0, (byte) 0, (short) 211);
        LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
        setCasting(false);
      }
    } else if (10 == LevelDataLoader.getCellValue(3, index, 0)) {
      setReady(true);
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (12 == LevelDataLoader.getCellValue(3, index, 0)) {
      setReady(true);
      // The state-12 effect appears 30 pixels up and 40 pixels to the side: x - 40 with the flip
      // flag true for facing 2, and x + 40 with it false for facing 3. Any other facing spawns
      // nothing.
      if (2 == LevelDataLoader.getCellValue(3, index, 1)) {
        game.effects.spawn(getX(index) - 40, getY(index) - 30,
          (short) 201, (byte) 0, (byte) 0,
          true, "null",
          (byte) 10, (byte) 0, (byte) 13, (short) 0);
      } else if (3 == LevelDataLoader.getCellValue(3, index, 1)) {
        game.effects.spawn(getX(index) + 40, getY(index) - 30,
          (short) 201, (byte) 0, (byte) 0,
          false, "null",
          (byte) 10, (byte) 0, (byte) 13, (short) 0);
      }
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (8 == LevelDataLoader.getCellValue(3, index, 0)) {
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (9 == LevelDataLoader.getCellValue(3, index, 0)) {
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (6 == LevelDataLoader.getCellValue(3, index, 0)) {
      setSelected(false);
      LevelDataLoader.updateCellState(this, 3, index, (byte) 0);
      setCasting(false);
    } else if (14 == LevelDataLoader.getCellValue(3, index, 0)) {
      // State 14 ends the key-11 action. applyAction(0) and setDisplayed(false) pair with the
      // applyAction(1) and setDisplayed(true) made when it started.
      setSelected(false);
      game.game.applyAction(0);
      // Unlike the other branches, this one resets entity 0 rather than index.
      LevelDataLoader.updateCellState(this, 3, 0, (byte) 0);
      setCasting(false);
      // Every sprite not yet removed is hit. Kinds 112, 113 and 114 lose three tenths of their
      // cell flag 1 in integer steps: 250 gives 250 / 10 * 3 = 75, and 9 gives 0. Every other kind
      // except 1 takes 9999.
      int count = game.units.spriteCount();
      for (int i = 0; i < count; i++) {
        if (!game.units.isRemoved(i)) {
          if (112 == game.units.getKind(i)) {
            game.units.applyDamage(game.units, 1, i, LevelDataLoader.getCellFlag(1, i, 1) / 10 * 3);
          } else if (113 == game.units.getKind(i)) {
            game.units.applyDamage(game.units, 1, i, LevelDataLoader.getCellFlag(1, i, 1) / 10 * 3);
          } else if (114 == game.units.getKind(i)) {
            game.units.applyDamage(game.units, 1, i, LevelDataLoader.getCellFlag(1, i, 1) / 10 * 3);
          } else if (1 != game.units.getKind(i)) {
            game.units.applyDamage(game.units, 1, i, 9999);
          }
        }
      }
      setBusy(true);
      game.game.setDisplayed(false);
    }
   }

  // FOR DATA LOADING AND STORAGE

   void storeEntries(SaveData[] entries) {
    // Entry i goes to row i, so entries.length must not exceed the rows of game.game.kind. The
    // column indices come from game.input, while loadEntry reads the fixed columns 3, 1, 0 and 2.
    for (int i = 0; i < entries.length; i++) {
      game.game.kind[i][game.input.kindIdx] = entries[i].kind;
      game.game.kind[i][game.input.amountIdx] = entries[i].amount;
      game.game.kind[i][game.input.slotIdx] = entries[i].slot;
      game.game.kind[i][game.input.countIdx] = entries[i].count;
    }
  }

   /**
    * Rows 0 to 4 are read from game.game.kind. Any other row, negative ones included, gives an
    * entry with all four fields 0 instead of throwing.
    */
   SaveData loadEntry(int row) {
    SaveData entry = new SaveData();
    entry.kind = 0;
    entry.amount = 0;
    entry.slot = 0;
    entry.count = 0;
    if (row < 5 && row > -1) {
      entry.kind = game.game.kind[row][3];
      entry.amount = game.game.kind[row][1];
      entry.slot = game.game.kind[row][0];
      entry.count = game.game.kind[row][2];
    }
    return entry;
  }

  // ****************RESET *********************

   void resetState() {
    // Sets the cursor back to 7 and clears every per-key and per-action field, so the player
    // starts with turnState 0 and no air jump, lock, cast, drop or pending fire.
    game.game.cursor = 7;
    pending = 0;
    cancelled = false;
    moveX = 0;
    moveY = 0;
    moveState = 0;
    airJumpsLeft = 0;
    turnState = 0;
    hitCount = 0;
    selected = false;
    combo = 0;
    dropThrough = 0;
    ready = false;
    tickCount = 0;
    active = false;
    casting = false;
    score = 0;
    visible = false;
    level = 0;
    // counter is static, so this also resets it for every other instance.
    counter = 0;
    done = false;
    locked = false;
    busy = false;
    alive = true;
    // Each even cell flag from 0 to 14 is refilled from the next odd group value. So flag 0, the
    // first bar's current value, gets group value 1, and flag 2, which pays skill costs, gets
    // group value 3.
    LevelDataLoader.setCellFlag(3, 0, 0, LevelDataLoader.getGroupValueAt(3, 0, 1));
    LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getGroupValueAt(3, 0, 3));
    LevelDataLoader.setCellFlag(3, 0, 4, LevelDataLoader.getGroupValueAt(3, 0, 5));
    LevelDataLoader.setCellFlag(3, 0, 6, LevelDataLoader.getGroupValueAt(3, 0, 7));
    LevelDataLoader.setCellFlag(3, 0, 8, LevelDataLoader.getGroupValueAt(3, 0, 9));
    LevelDataLoader.setCellFlag(3, 0, 10, LevelDataLoader.getGroupValueAt(3, 0, 11));
    LevelDataLoader.setCellFlag(3, 0, 12, LevelDataLoader.getGroupValueAt(3, 0, 13));
    LevelDataLoader.setCellFlag(3, 0, 14, LevelDataLoader.getGroupValueAt(3, 0, 15));
  }

  /**
   * airJumpsLeft is 1 after a jump from the ground. It goes back to 0 on landing, when state 16
   * passes in processStep, and on reset, and key 1 in the air starts state 16 only while it is 1.
   */
  int airJumpsLeft;

/**
 * Nothing happens while the player is in state 5. When the skill for key 7, 8, 9, 10 or 12 is
 * missing, the key sets visible and sets level to getCount() - 1 instead.
 */
public void handleCommand(int key) {

    if (5 != LevelDataLoader.getCellValue(3, 0, 0)) {
      if (2 < hitCount) {
        hitCount = 0;
      }
      // Fire needs any state but 1. On the ground it sets cancelled, which holds state 7 until
      // release. In the air it works once, since locked stays true until updatePlayerMove lands
      // the player.
      if (key == 5) {
        if (1 != LevelDataLoader.getCellValue(3, 0, 0)) {
          if (1 == turnState) {
            pending = 1;
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 7);
            cancelled = true;
          } else if (0 == turnState && false == isLocked()) {
            pending = 1;
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 7);
            setLocked(true);
          }
        }
      } else if (key == 3) {
        setSelected(true);
        direction = 1;
        game.units.pressKey = 2;
        if (0 == turnState) {
          LevelDataLoader.updateCellState(this, (byte) 3, 0, (byte) 2);
        } else if (true == isSelected() && 1 == turnState) {
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 1, (byte) 2);
        }
      } else if (key == 4) {
        setSelected(true);
        direction = 1;
        game.units.pressKey = 3;
        if (0 == turnState) {
          LevelDataLoader.updateCellState(this, (byte) 3, 0, (byte) 3);
        } else if (true == isSelected() && 1 == turnState) {
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 1, (byte) 3);
        }
      } else if (key == 1) {
        // A jump only starts from state 0. It spawns effect 211 on the facing side, enters state 2
        // and grants one air jump; in the air, with that jump left, state 16 starts the second
        // jump.
        if (2 != LevelDataLoader.getCellValue(3, 0, 0) && 0 == LevelDataLoader.getCellValue(3, 0, 0)) {
          if (2 == LevelDataLoader.getCellValue(3, 0, 1)) {
            game.effects.spawn(getX(0), getY(0), (short) 211, (byte) 0, (byte) 0, true, "null", (byte) 18, (byte) 0, (byte) 1, (short) 211);
          } else if (3 == LevelDataLoader.getCellValue(3, 0, 1)) {
            game.effects.spawn(getX(0), getY(0), (short) 211, (byte) 0, (byte) 0, false, "null", (byte) 18, (byte) 0, (byte) 1, (short) 211);
          }
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 2);
          airJumpsLeft = 1;
          turnState = 0;
        } else if (0 == turnState && 1 == airJumpsLeft) {
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 16);
        }
      } else if (key == 2) {
        // This is the same tile that updatePlayerMove treats as below (y - 1 + 15). Only a tile-3
        // floor can be dropped through, and only from state 0.
        byte top = Background.getTile(getX(0), getY(0) - 1 + 15);
        if (3 != LevelDataLoader.getCellValue(3, 0, 0) && 0 == LevelDataLoader.getCellValue(3, 0, 0) && 3 == top) {
          dropThrough = 1;
          LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 3);
        }
      } else if (key == 7) {
        // Skill 10 costs costs[2]. On success the player enters state 10 and effect 201 appears 40
        // pixels to the facing side.
        if (true == game.game.hasSkill(10)) {
          if (false == isCasting() && 0 == LevelDataLoader.getCellValue(3, 0, 0)) {
            setCasting(true);
            // Each skill needs its cost in flag 2 before it is deducted. If flag 2 is already 0 or
            // below, it is set to 1 instead, and the casting mark is kept.
            if (game.game.costs[2] <= LevelDataLoader.getCellFlag(3, 0, 2)) {
              LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - game.game.costs[2]);
              LevelDataLoader.updateCellState(this, 3, 0, (byte) 10);
              if (2 == LevelDataLoader.getCellValue(3, 0, 1)) {
                game.effects.spawn(getX(0) - 40, getY(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 11, (byte) 0, (byte) 11, (short) 0);
              } else if (3 == LevelDataLoader.getCellValue(3, 0, 1)) {
                game.effects.spawn(getX(0) + 40, getY(0), (short) 201, (byte) 0, (byte) 0, false, "null", (byte) 11, (byte) 0, (byte) 11, (short) 0);
              }
            } else if (0 >= LevelDataLoader.getCellFlag(3, 0, 2)) {
              LevelDataLoader.setCellFlag(3, 0, 2, 1);
            } else {
              setCasting(false);
            }
          }
        } else {
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      } else if (key == 8) {
        // Skill 6 costs costs[4], adds damage[4] to flag 6 and sets active. While active is true,
        // the skill cannot start again; resetState is one place that clears it.
        if (true == game.game.hasSkill(6)) {
          if (false == isActive() && 0 == LevelDataLoader.getCellValue(3, 0, 0)) {
            if (game.game.costs[4] <= LevelDataLoader.getCellFlag(3, 0, 2)) {
              LevelDataLoader.setCellFlag(3, 0, 6, LevelDataLoader.getCellFlag(3, 0, 6) + damage[4]);
              setActive(true);
              LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - game.game.costs[4]);
              LevelDataLoader.updateCellState(this, 3, 0, (byte) 6);
              game.effects.spawn(getX(0), getY(0), (short) 207, (byte) 0, (byte) 0, true, "null", (byte) 12, (byte) 0, (byte) 0, (short) 207);
            } else if (0 >= LevelDataLoader.getCellFlag(3, 0, 2)) {
              LevelDataLoader.setCellFlag(3, 0, 2, 1);
            }
          }
        } else {
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      } else if (key == 9) {
        // Skill 12 costs costs[3] and enters state 12. Its effect is spawned when processStep
        // handles that state.
        if (true == game.game.hasSkill(12)) {
          if (false == isCasting() && 0 == LevelDataLoader.getCellValue(3, 0, 0)) {
            setCasting(true);
            if (game.game.costs[3] <= LevelDataLoader.getCellFlag(3, 0, 2)) {
              LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - game.game.costs[3]);
              LevelDataLoader.updateCellState(this, 3, 0, (byte) 12);
            } else {
              setCasting(false);
            }
          }
        } else {
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      } else if (key == 10) {
        // Keys 10 and 12 spend costs[1] and costs[0] and fire only from state 0. If the balance is
        // too low, nothing changes; key 12 also does nothing once the game is over.
        if (true == game.game.hasSkill(9)) {
          if (9 != LevelDataLoader.getCellValue(3, 0, 0) && 0 == LevelDataLoader.getCellValue(3, 0, 0) && game.game.costs[1] <= LevelDataLoader.getCellFlag(3, 0, 2)) {
            LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - game.game.costs[1]);
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 9);
          }
        } else {
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      } else if (key == 12) {
        if (game.game.isOver()) {
          return;
        }
        if (true == game.game.hasSkill(8)) {
          if (8 != LevelDataLoader.getCellValue(3, 0, 0) && 0 == LevelDataLoader.getCellValue(3, 0, 0) && game.game.costs[0] <= LevelDataLoader.getCellFlag(3, 0, 2)) {
            LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - game.game.costs[0]);
            LevelDataLoader.updateCellState(this, 3, 0, (byte) 8);
          }
        } else {
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      } else if (key == 11 && true == game.game.hasSkill(19) && LevelDataLoader.getCellFlag(3, 0, 2) >= 4 * LevelDataLoader.getCellFlag(3, 0, 3) / 5) {
        if (14 != LevelDataLoader.getCellValue(3, 0, 0) && 0 == LevelDataLoader.getCellValue(3, 0, 0)) {
          game.game.applyAction(1);
          LevelDataLoader.updateCellState(this, 3, 0, (byte) 14);
          LevelDataLoader.setCellFlag(3, 0, 2, LevelDataLoader.getCellFlag(3, 0, 2) - 4 * LevelDataLoader.getCellFlag(3, 0, 3) / 5 + 4);
          // Each use lowers game.game's remaining count by one and resets the session's pending
          // slot 0.
          game.game.setRemaining(game.game.getRemaining() - 1);
          game.game.setDisplayed(true);
          game.session.resetPending(0);
        } else {
          // Outside state 0, key 11 sets done as well as visible and the level.
          setDone(true);
          setVisible(true);
          setLevel(game.game.getCount() - 1);
        }
      }
    }
  }

   // Maps key codes and game actions to commands
   public void handleKey(int key) {
    // Keys 2, 8, 4, 6 and 5, or the UP, DOWN, LEFT, RIGHT and FIRE constants, give commands 1 to
    // 5. Keys 0, 1, 3, 7, 9, star and pound give 6 to 12, and any other key does nothing.
    if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
      if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
        if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
          if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
            if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE) {
              if (key == Canvas.KEY_NUM0) {
                handleCommand(6);
              } else if (key == Canvas.KEY_NUM1) {
                handleCommand(7);
              } else if (key == Canvas.KEY_NUM3) {
                handleCommand(8);
              } else if (key == Canvas.KEY_NUM7) {
                handleCommand(9);
              } else if (key == Canvas.KEY_NUM9) {
                handleCommand(10);
              } else if (key == Canvas.KEY_STAR) {
                handleCommand(11);
              } else if (key == Canvas.KEY_POUND) {
                handleCommand(12);
              }
            } else {
              handleCommand(5);
            }
          } else {
            handleCommand(4);
          }
        } else {
          handleCommand(3);
        }
      } else {
        handleCommand(2);
      }
    } else {
      handleCommand(1);
    }
  }

   public void handleRelease(int key) {
    // Runs on every key release: it clears selected, cancelled and direction and sets pending,
    // which lets processStep end a fire state 7. Only a down release resets dropThrough, and a
    // grounded player in state 1 returns to state 0.
    final int state = LevelDataLoader.getCellValue(3, 0, 0);
    setSelected(false);
    cancelled = false;
    direction = 0;
    pending = 1;
    if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN) {
      dropThrough = 0;
    }
    if (false == isSelected() && 1 == turnState && 1 == state) {
      LevelDataLoader.updateCellState(this, 3, 0, (byte) 0);
    }
  }

}
