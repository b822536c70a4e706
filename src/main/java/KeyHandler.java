/*
 * Runs numbered script commands handed over by a command menu and keeps the flags and counters
 * those commands need between calls. The constructor builds a disabled CommandMenu, passing itself
 * as the CommandListener, and then clears all state through resetState. handleKey reads each
 * command's arguments from that menu by position. It then acts on the canvas's game state, on the
 * units, board, effects and panel layers, and on the shared renderer and camera. Many commands
 * finish at once and return true. Others return false until a condition is met, using fields kept
 * here such as mode, dismissed, confirming or waitCounter. placeBesidePlayer and applyItemEffect
 * are helpers that handleKey calls for unit placement and item rewards.
 */
import javax.microedition.lcdui.Graphics;

public class KeyHandler implements engine.logic.script.CommandListener {
    /**
     * Canvas whose game state, layers and session menu every command works on. release sets it to
     * null, so handleKey and placeBesidePlayer would throw on their first access to it after
     * release.
     */
    GameCanvas game;
    public int phase;
    /**
     * Counts handleKey calls for command 15. It goes back to 0 when that wait completes and in
     * resetState.
     */
    public int waitCounter;
    /**
     * Set together with pausedStep when command 35 enters mode 1 or 2 from -1, and cleared when
     * that command ends.
     */
    public boolean paused;
    public int gameSpeed;
    public boolean visible;
    public boolean active;
    /**
     * resetStage sets stage to 0 and loaded to true, and command 13 calls it after saving the
     * mission.
     */
    public byte stage;
    public boolean loaded;
    public int scroll;

    /**
     * Variant of command 35 now running: -1 for none, otherwise 0, 1 or 2 taken from argument 1.
     * It keeps its value across calls, so a running variant is not chosen again, and it returns to
     * -1 when handled ends the command. resetState also sets it to -1.
     */
    public int mode;
    public boolean ready;
    public boolean dragging;
    /**
     * True while text drawn by command 10 or 30 is up. It stops that text being drawn again on
     * later calls, and it is cleared once the game's ready flag drops.
     */
    public boolean dismissed;
    /**
     * cursorX takes argument 2 of command 31. cursorY takes an id code from command 33 and is
     * zeroed by command 8.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Guards command 22 so that only its first call records lastCmd and re-enables menus. It is
     * cleared when lastCmd reads 0.
     */
    public boolean confirming;
    public boolean confirmDialog;
    public boolean escape;
    public int score;
    public boolean waiting;
    public int lastCmd;
    public boolean locked;
    public boolean confirmed;
    /**
     * Set by the kind-3 branch of command 8 and cleared only by resetState.
     */
    public boolean hasTarget;
    int pendingSteps = 0;
    /**
     * Set by command 18 and cleared by command 19. It is read back through isFull.
     */
    public boolean starMotion;
    /**
     * Set to the game's step minus 1 when command 30, or variant 1 of command 10, first draws its
     * text.
     */
    public int selection;
    /**
     * Set on every call of command 35 while it runs, and cleared when it ends.
     */
    public boolean repeating;
    /**
     * Once true, it lets command 35 end on its next call. That command clears it again.
     */
    public boolean handled;
    /**
     * Command 24 stores argument 0 here, but only for the values 0 and 1.
     */
    public int targetX;
    /**
     * Game step captured when command 35 pauses in mode 1 or 2. It is zeroed when that command
     * ends.
     */
    public int pausedStep;
    public boolean pendingAttack;
    /**
     * Argument 1 of command 12, kept after the event named by argument 0 has been started.
     */
    public int pendingCommand;
    public int lastKey;
    /**
     * Next menu argument position for nextIntArgument and nextStringArgument. Each read moves it
     * on by one, and reset puts it back to 0.
     */
    int argumentIndex = 0;
    /**
     * Static, so it is shared by every instance. The constructor, release and reset each set it to
     * false.
     */
    static boolean initialized = false;
    /**
     * Static and public, so resetState on any one instance clears it for all of them.
     */
    public static boolean soundMuted;

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isPaused() {
        return this.paused;
    }

    void setPausedStep(int pausedStep) {
        this.pausedStep = pausedStep;
    }

    int getPausedStep() {
        return this.pausedStep;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return this.active;
    }

    void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    int getTargetX() {
        return this.targetX;
    }

    void setHandled(boolean handled) {
        this.handled = handled;
    }

    boolean isHandled() {
        return this.handled;
    }

    void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    boolean isRepeating() {
        return this.repeating;
    }

    void setConfirmDialog(boolean confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    boolean isConfirmDialog() {
        return this.confirmDialog;
    }

    void setCursorY(int cursorY) {
        this.cursorY = cursorY;
    }

    int getCursorY() {
        return this.cursorY;
    }

    void setCursorX(int cursorX) {
        this.cursorX = cursorX;
    }

    int getCursorX() {
        return this.cursorX;
    }

    void setGameSpeed(int gameSpeed) {
        this.gameSpeed = gameSpeed;
    }

    int getGameSpeed() {
        return this.gameSpeed;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    boolean isDragging() {
        return this.dragging;
    }

    void setEscape(boolean escape) {
        this.escape = escape;
    }

    boolean isEscape() {
        return this.escape;
    }

    /**
     * Writes the static tickCount, so the value is seen by every instance.
     */
    void setTickCount(int count) {
        tickCount = count;
    }

    int getTickCount() {
        return tickCount;
    }

    /**
     * Writes the static attacking flag, the same one that commands 4 and 29 set and clear.
     */
    void setAttacking(boolean value) {
        attacking = value;
    }

    boolean isAttacking() {
        return attacking;
    }

    void setLastCmd(int lastCmd) {
        this.lastCmd = lastCmd;
    }

    int getLastCmd() {
        return this.lastCmd;
    }

    void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    boolean isWaiting() {
        return this.waiting;
    }

    void setHasTarget(boolean hasTarget) {
        this.hasTarget = hasTarget;
    }

    boolean hasTarget() {
        return this.hasTarget;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    boolean isConfirmed() {
        return this.confirmed;
    }

    void setStarMotion(boolean starMotion) {
        this.starMotion = starMotion;
    }

    boolean isFull() {
        return this.starMotion;
    }

    void setSelection(int selection) {
        this.selection = selection;
    }

    int getSelection() {
        return this.selection;
    }

    void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    boolean isDismissed() {
        return this.dismissed;
    }

    /**
     * Command source and text box. handleKey reads the current command's arguments from it by
     * position with getInt and getString.
     */
    public engine.logic.script.CommandMenu menu;
    /**
     * Counts paint calls. The constructor starts it at 0.
     */
    int frameCount;
    boolean selecting;

    /**
     * Creates the menu before storing game and leaves the menu disabled. resetState runs last, so
     * every flag starts cleared and mode starts at -1.
     */
    public KeyHandler(GameCanvas game) {
        this.frameCount = 0;
        this.selecting = false;
        this.menu = new engine.logic.script.CommandMenu(this, false, 3, 5, 5);
        this.game = game;
        this.menu.setEnabled(false);
        initialized = false;
        this.resetState();
    }

    /**
     * Releases the menu and drops the canvas reference. The static initialized flag is cleared for
     * every instance.
     */
    public void release() {
        this.menu.release();
        initialized = false;
        this.game = null;
    }

    /**
     * Command 13 calls this after writing the mission data and before it marks the mission saved.
     */
    public void resetStage() {
        this.stage = 0;
        this.loaded = true;
    }

    /**
     * Any exception while loading the text is printed and swallowed. A caller such as addEntry
     * therefore goes on to add its item.
     */
    public void showText(String text) {
        try {
            this.menu.loadText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showHint(String text) {
        this.menu.loadHint(text);
    }

    public void showTitle(String text) {
        this.menu.loadTitle(text);
    }

    /**
     * Returns true on every normal return; the menu's own result is not consulted.
     */
    public boolean addItem(String item) {
        this.menu.addItem(item);
        return true;
    }

    public int resetPending(int value) {
        this.pendingSteps = 0;
        return 0;
    }

    /**
     * Returns every per-command flag and counter to its start value. This includes the static
     * tickCount, attacking and soundMuted, which changes them for all instances. mode goes to -1,
     * the no-variant value that command 35 checks. It leaves argumentIndex, pendingSteps, retries
     * and elapsed alone; reset clears those.
     */
    public void resetState() {
        this.paused = false;
        this.pausedStep = 0;
        this.score = 0;
        this.waitCounter = 0;
        this.dismissed = false;
        this.ready = false;
        this.selection = 0;
        this.starMotion = false;
        soundMuted = false;
        this.confirmed = false;
        this.locked = false;
        this.hasTarget = false;
        this.waiting = false;
        this.lastCmd = 0;
        this.confirming = false;
        attacking = false;
        tickCount = 0;
        this.escape = false;
        this.cursorX = 0;
        this.cursorY = 0;
        this.lastKey = 0;
        this.repeating = false;
        this.handled = false;
        this.pendingAttack = false;
        this.targetX = 0;
        this.active = false;
        this.mode = -1;
    }

    /**
     * Shows the text first and then adds the item. Because showText catches errors while loading
     * the text, such an error does not stop the item being added.
     */
    public void addEntry(String text, String item) {
        this.showText(text);
        this.addItem(item);
    }

    int elapsed = 0;
    int retries = 0;

    public void onIdle(int value) {
    }

    /**
     * Rewinds argument reading to position 0 and clears its counters. Unlike resetState, it leaves
     * the command flags as they are.
     */
    public void reset() {
        this.pendingSteps = 0;
        this.retries = 0;
        this.argumentIndex = 0;
        initialized = false;
        this.elapsed = 0;
    }

    /**
     * Reads the argument at argumentIndex and then advances it. After reset, two calls return
     * arguments 0 and 1 in turn.
     */
    private int nextIntArgument() {
        return this.menu.getInt(this.argumentIndex++);
    }

    /**
     * Same sequence as nextIntArgument, but for text. Because both methods share argumentIndex,
     * mixing them reads consecutive positions.
     */
    private String nextStringArgument() {
        return this.menu.getString(this.argumentIndex++);
    }

    /**
     * Turns a script effect code into a change of inventory, stats or flags. Code 1 adds gold.
     * Codes 21 to 23 raise stats 1 to 3 by amount and also add items 7 to 9. Codes 31 to 33 and 41
     * to 43 add items 0 to 2 and 3 to 5. Code 5 adds item 6, while codes 6 and 7 add one item
     * whatever the amount. Unknown codes do nothing.
     */
    void applyItemEffect(int effect, int amount) {
        switch (effect) {
            case 1:
                this.game.game.inventory.addGold(amount);
                break;
            case 5:
                this.game.game.inventory.addItem(6, amount);
                break;
            case 6:
                this.game.game.inventory.addItem(10, 1);
                break;
            case 7:
                this.game.game.inventory.addItem(11, 1);
                break;
            case 8:
                // Codes 8 and 9 only set flags 13 and 14 to true. The amount is not used, and a
                // flag already set stays set.
                if (false == this.game.game.flags[13]) {
                    this.game.game.flags[13] = true;
                }
                break;
            case 9:
                if (false == this.game.game.flags[14]) {
                    this.game.game.flags[14] = true;
                }
                break;
            case 21:
                // Reads the stat and writes back the sum. For example, stat 1 at 10 with amount 3
                // becomes 13, and item 7 gains 3.
                this.game.game.setStat(1, this.game.game.getStat(1) + amount);
                this.game.game.inventory.addItem(7, amount);
                break;
            case 22:
                this.game.game.setStat(2, this.game.game.getStat(2) + amount);
                this.game.game.inventory.addItem(8, amount);
                break;
            case 23:
                this.game.game.setStat(3, this.game.game.getStat(3) + amount);
                this.game.game.inventory.addItem(9, amount);
                break;
            case 31:
                this.game.game.inventory.addItem(0, amount);
                break;
            case 32:
                this.game.game.inventory.addItem(1, amount);
                break;
            case 33:
                this.game.game.inventory.addItem(2, amount);
                break;
            case 41:
                this.game.game.inventory.addItem(3, amount);
                break;
            case 42:
                this.game.game.inventory.addItem(4, amount);
                break;
            case 43:
                this.game.game.inventory.addItem(5, amount);
                break;
            default:
                break;
        }

    }

    /**
     * Puts the actor with this id 48 pixels beside the player, on the side with
     * room. Near the right edge it goes left, near the left edge it goes right. Otherwise the
     * player's facing decides: 2 puts it on the left, anything else on the right. The first two
     * cases also turn the player toward it; in all four the player's state becomes 0.
     */
    public void placeBesidePlayer(int y, int id) {
        // distance between the player and the right screen edge
        int rightSpace = GameCanvas.screenWidth - (this.game.board.getX(0) - engine.gfx.Background.getOffsetX());
        // Example with screenWidth 240: a player at screen x 200 leaves 40, which is below 48, so
        // the actor goes 48 to the left. A player at screen x 30 passes the first test, but here
        // 240 minus 210 gives 30, so the actor goes to the right.
        if (48 > rightSpace) {
            // The actor gets value 3 on the left and 2 on the right. Command 5 uses these same
            // values for moving right and moving left, so the actor ends up facing the player.
            LevelDataLoader.updateCellState(this.game.units, (byte) 1, this.game.units.indexOf((short) id), (byte) 3);
            this.game.units.moveTo(this.game.units.indexOf((short) id), this.game.board.getX(0) - 48, y);
            LevelDataLoader.updateCellState(this.game.board, 3, 0, (byte) 0, (byte) 2);
        } else if (48 > GameCanvas.screenWidth - rightSpace) {
            LevelDataLoader.updateCellState(this.game.units, (byte) 1, this.game.units.indexOf((short) id), (byte) 2);
            this.game.units.moveTo(this.game.units.indexOf((short) id), this.game.board.getX(0) + 48, y);
            LevelDataLoader.updateCellState(this.game.board, 3, 0, (byte) 0, (byte) 3);
        } else if (2 == LevelDataLoader.getCellValue(3, 0, 1)) {
            LevelDataLoader.updateCellState(this.game.units, (byte) 1, this.game.units.indexOf((short) id), (byte) 3);
            this.game.units.moveTo(this.game.units.indexOf((short) id), this.game.board.getX(0) - 48, y);
            LevelDataLoader.updateCellState(this.game.board, 3, 0, (byte) 0);
        } else {
            LevelDataLoader.updateCellState(this.game.units, (byte) 1, this.game.units.indexOf((short) id), (byte) 2);
            this.game.units.moveTo(this.game.units.indexOf((short) id), this.game.board.getX(0) + 48, y);
            LevelDataLoader.updateCellState(this.game.board, 3, 0, (byte) 0);
        }

    }

    // Handles a script command identified by its number.
    public boolean handleKey(int command) {
        // While the game blocks input, no command runs and false is returned. Nothing here changes
        // until the block lifts.
        if (true == this.game.game.inputBlocked) {
            return false;
        }
        // Command 37 only sets the game's exit code to 1 and finishes.
        if (37 == command) {
            this.game.game.exitCode = 1;
            return true;
        }
        // Command 35 spans several calls. Argument 1 picks mode 2, 1 or 0, but only while mode is
        // -1, so later calls keep the first choice. Modes 1 and 2 also pause and record the step.
        // Mode 1 also clears the game's selected and busy flags on each call. Other argument
        // values change nothing here.
        if (35 == command) {
            if (2 == this.menu.getInt(1)) {
                if (-1 == this.mode) {
                    this.setPaused(true);
                    this.setPausedStep(this.game.game.getStep());
                    this.mode = 2;
                }

                if (false == this.isRepeating()) {
                    this.setRepeating(true);
                }
            } else if (1 == this.menu.getInt(1)) {
                if (-1 == this.mode) {
                    this.setPaused(true);
                    this.setPausedStep(this.game.game.getStep());
                    this.mode = 1;
                }

                if (false == this.isRepeating()) {
                    this.setRepeating(true);
                }

                if (this.game.game.isSelected()) {
                    this.game.game.setSelected(false);
                }

                if (this.game.game.isBusy()) {
                    this.game.game.setBusy(false);
                }
            } else if (0 == this.menu.getInt(1)) {
                if (-1 == this.mode) {
                    this.mode = 0;
                }

                if (false == this.isRepeating()) {
                    this.setRepeating(true);
                }
            }

            // The command ends only once handled is true, and nothing in this method sets it.
            // Pause, repeat and step are then cleared, and the mode goes back to -1. Only mode 0
            // also zeroes the tick and re-enables menus. If mode was still -1, the flags are
            // cleared but false is returned.
            if (this.isHandled()) {
                this.setPaused(false);
                this.setHandled(false);
                this.setRepeating(false);
                this.setPausedStep(0);
                if (0 == this.mode) {
                    this.mode = -1;
                    this.game.game.setTick(0);
                    this.game.game.enableMenus();
                    GameCanvas.renderer.clear();
                    return true;
                }

                if (1 == this.mode) {
                    this.mode = -1;
                    GameCanvas.renderer.clear();
                    return true;
                }

                if (2 == this.mode) {
                    this.mode = -1;
                    GameCanvas.renderer.clear();
                    return true;
                }
            }
        } else if (34 == command) {
            // Command 34 finishes at once with no other effect.
            return true;
        } else if (33 == command) {
            // Command 33 places one listed unit beside the player, but only on that unit's map and
            // only while the unit's flag reads 0 or less. Argument 1 is both the id matched and
            // the unit looked up. cursorY is set before the map check, so it changes even when
            // nothing is placed. That value is the id minus 1000 for 1112 to 1114, and the id
            // itself otherwise. With no placement the command returns false.
            if (1112 == this.menu.getInt(1)) {
                this.setCursorY(112);
                if (17 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    this.placeBesidePlayer(this.game.board.getY(0), this.menu.getInt(1));
                    return true;
                }
            } else if (1113 == this.menu.getInt(1)) {
                this.setCursorY(113);
                if (34 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    // Unit 1113 is placed on the fixed row 368 instead of the player's y.
                    this.placeBesidePlayer(368, 1113);
                    return true;
                }
            } else if (1114 == this.menu.getInt(1)) {
                this.setCursorY(114);
                if (50 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    this.placeBesidePlayer(this.game.board.getY(0), 1114);
                    return true;
                }
            } else if (1981 == this.menu.getInt(1)) {
                this.setCursorY(1981);
                if (59 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    this.placeBesidePlayer(this.game.board.getY(0), 1981);
                    return true;
                }
            } else if (1983 == this.menu.getInt(1)) {
                this.setCursorY(1983);
                if (59 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    this.placeBesidePlayer(this.game.board.getY(0), 1983);
                    return true;
                }
            } else if (1891 == this.menu.getInt(1)) {
                this.setCursorY(1891);
                if (59 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), Settings.loaded)) {
                    // Picks the first row y (208, 416 or 608) at or below the actor's current y. The command
                    // finishes even if no branch placed the unit.
                    if (208 >= this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(208, 1891);
                    } else if (208 < this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1))) && 416 >= this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(416, 1891);
                    } else if (416 < this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(608, 1891);
                    }

                    return true;
                }
            } else if (1987 == this.menu.getInt(1)) {
                this.setCursorY(1987);
                if (59 == this.game.game.getMapId() && 0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) this.menu.getInt(1)), 0)) {
                    // Same row choice as for 1891. A unit at y 300 falls in the middle band and is
                    // placed on row 416.
                    if (208 >= this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(208, 1987);
                    } else if (208 < this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1))) && 416 >= this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(416, 1987);
                    } else if (416 < this.game.units.getY(this.game.units.indexOf((short) this.menu.getInt(1)))) {
                        this.placeBesidePlayer(608, 1987);
                    }

                    return true;
                }
            }
        } else if (32 == command) {
            // Command 32 finishes only when argument 1 and the current map form one of four pairs:
            // 1 with 17, 2 with 34, 3 with 42 or 4 with 50. Otherwise it returns false.
            if (1 == this.menu.getInt(1) && 17 == this.game.game.getMapId()) {
                return true;
            }

            if (2 == this.menu.getInt(1) && 34 == this.game.game.getMapId()) {
                return true;
            }

            if (3 == this.menu.getInt(1) && 42 == this.game.game.getMapId()) {
                return true;
            }

            if (4 == this.menu.getInt(1) && 50 == this.game.game.getMapId()) {
                return true;
            }
        } else if (31 == command) {
            // Command 31 stores argument 2 in cursorX and, when the game has no coins, sets them
            // to the game's amount. It finishes once the units layer's combo equals argument 0.
            this.setCursorX(this.menu.getInt(2));
            if (0 == this.game.game.getCoins()) {
                this.game.game.setCoins(this.game.game.amount);
            }

            if (this.game.units.getCombo() == this.menu.getInt(0)) {
                return true;
            }
        } else if (30 == command) {
            // Command 30 draws the session menu's first string in the panel corner once, marks the
            // game ready and records step minus 1 as selection. On later calls, dismissed skips
            // all of this.
            if (false == this.isDismissed()) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    // panelWidth minus 48 plus 38 works out to 10 pixels left of the panel width.
                    // For a panel 176 wide that gives x 166.
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameState.panelWidth - 48 + 38, GameState.panelHeight - 10, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
                this.setSelection(this.game.game.getStep() - 1);
            }

            // The command ends only when the game's ready flag is cleared, which this command
            // never does itself. Then dismissed is reset and menus are re-enabled, so the next
            // text can be drawn.
            if (!this.game.game.isReady()) {
                this.setDismissed(false);
                GameCanvas.renderer.clear();
                this.game.game.enableMenus();
                return true;
            }
        } else if (10 == command) {
            // Command 10 closes any open dialog on every call before looking at its variant.
            if (this.game.game.isDialogOpen()) {
                this.game.game.setDialogOpen(false);
            }

            // The drawing position depends on argument 1. Values 0, 1 and 2 use the top-right
            // corner. Value 3, 201, 1114 and the other listed ids use the panel corner. Variant 1 also
            // applies the item effect from arguments 2 and 3, and variant 2 sets a toggle from
            // argument 2.
            if (false == this.isDismissed() && 2 == this.menu.getInt(1)) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    // Variants 0, 1 and 2 draw at screenWidth minus 70 and twice marginY, for
                    // example x 170 on a screen 240 wide.
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameCanvas.screenWidth - 70, 2 * GameState.marginY, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
                // Variant 2 sets the game's toggle with argument 2 and does not record selection.
                this.game.game.setToggle(true, this.menu.getInt(2));
            } else if (false == this.isDismissed() && 1 == this.menu.getInt(1)) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameCanvas.screenWidth - 70, 2 * GameState.marginY, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
                this.setSelection(this.game.game.getStep() - 1);
                // Variant 1 records selection before applying the item effect. Argument 2 of 1
                // with argument 3 of 50 adds 50 gold.
                this.applyItemEffect(this.menu.getInt(2), this.menu.getInt(3));
            } else if (false == this.isDismissed() && 0 == this.menu.getInt(1)) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameCanvas.screenWidth - 70, 2 * GameState.marginY, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
            } else if (false == this.isDismissed() && (201 == this.menu.getInt(1) || 1114 == this.menu.getInt(1))) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameState.panelWidth - 48 + 38, GameState.panelHeight - 10, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
            } else if (false == this.isDismissed() && (1005 == this.menu.getInt(1) || 1006 == this.menu.getInt(1) || 1007 == this.menu.getInt(1) || 1008 == this.menu.getInt(1) || 1009 == this.menu.getInt(1) || 1112 == this.menu.getInt(1) || 1010 == this.menu.getInt(1) || 1111 == this.menu.getInt(1) || 1113 == this.menu.getInt(1) || 1800 == this.menu.getInt(1) || 1900 == this.menu.getInt(1) || 1981 == this.menu.getInt(1) || 1983 == this.menu.getInt(1) || 1987 == this.menu.getInt(1) || 1891 == this.menu.getInt(1))) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameState.panelWidth - 48 + 38, GameState.panelHeight - 10, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
            } else if (false == this.isDismissed() && 3 == this.menu.getInt(1)) {
                GameCanvas.renderer.clear();
                if (GameCanvas.renderer.isVisible()) {
                    // The x here is panelWidth minus 48 plus 24 times layoutVariant. With
                    // panelWidth 176 and layoutVariant 1 that is 152, and the y is 6 above the
                    // panel height instead of 10.
                    GameCanvas.renderer.drawText(this.game.session.menu.getString(0), GameState.panelWidth - 18 - 30 + 24 * GameCanvas.layoutVariant, GameState.panelHeight - 6, false, 0, 16777215);
                }
                this.setDismissed(true);
                this.game.game.setReady(true);
            }

            // Once ready is cleared, dismissed is reset so that a later command 10 can draw again.
            if (!this.game.game.isReady()) {
                this.setDismissed(false);
                GameCanvas.renderer.clear();
                this.game.game.enableMenus();
                return true;
            }
        } else if (28 == command) {
            // Command 28 finishes only when argument 0 is 204, clearing escape and setting
            // dragging. Other values return false.
            if (204 == this.menu.getInt(0)) {
                this.setEscape(false);
                this.setDragging(true);
                return true;
            }
        } else if (27 == command) {
            // Command 27 sets escape on every call, even for kinds it does not spawn. Argument 2
            // of 1 mirrors the effects, while 0 or any other value leaves them unmirrored.
            boolean flipped = false;
            this.setEscape(true);
            if (this.menu.getInt(2) == 0) {
                flipped = false;
            } else if (this.menu.getInt(2) == 1) {
                flipped = true;
            }

            if (205 == this.menu.getInt(0)) {
                // Kind 205 creates four effects placed relative to the point in arguments 3 and 4,
                // each with its own pair of values.
                this.game.effects.spawn(this.menu.getInt(3) - 64, this.menu.getInt(4) - 64, (short) 205, (byte) 0, (byte) 0, flipped, "null", (byte) 1, (byte) 1, (byte) 0, (short) 205);
                // For example, arguments 3 and 4 of 100 and 200 put the four effects at (36,136),
                // (68,232), (132,232) and (180,200).
                this.game.effects.spawn(this.menu.getInt(3) - 32, this.menu.getInt(4) + 32, (short) 205, (byte) 0, (byte) 0, flipped, "null", (byte) 2, (byte) 2, (byte) 0, (short) 205);
                this.game.effects.spawn(this.menu.getInt(3) + 32, this.menu.getInt(4) + 32, (short) 205, (byte) 0, (byte) 0, flipped, "null", (byte) 4, (byte) 5, (byte) 0, (short) 205);
                this.game.effects.spawn(this.menu.getInt(3) + 80, this.menu.getInt(4), (short) 205, (byte) 0, (byte) 0, flipped, "null", (byte) 6, (byte) 6, (byte) 0, (short) 205);
                return true;
            }

            if (210 == this.menu.getInt(0)) {
                int effectIndex = this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) 210, (byte) 0, (byte) 0, flipped, "null", (byte) 1, (byte) 0, (byte) 0, (short) 210);
                // Only kind 210 refreshes the new effect's cell right after it is added, using the
                // index that spawn returned.
                LevelDataLoader.refreshCell(this.game.effects, 4, effectIndex);
                return true;
            }

            // Kind 204 spawns one effect at the given point. Any other kind returns false.
            if (204 == this.menu.getInt(0)) {
                this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) 204, (byte) 0, (byte) 0, flipped, "null", (byte) 1, (byte) 2, (byte) 0, (short) 204);
                return true;
            }
        } else if (25 == command) {
            // Command 25 spawns effects whose kind is argument 0 and whose position is arguments 3
            // and 4. Argument 2 sets mirroring in the same way as in command 27.
            boolean flipped = false;
            if (this.menu.getInt(2) == 0) {
                flipped = false;
            } else if (this.menu.getInt(2) == 1) {
                flipped = true;
            }

            // Variant 2 creates two effects. The second uses the position in arguments 6 and 7 and
            // is always mirrored, and neither one reads argument 2.
            if (2 == this.menu.getInt(5)) {
                this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) this.menu.getInt(0), (byte) 0, (byte) 0, false, "null", (byte) 10, (byte) 13, (byte) this.menu.getInt(1), (short) this.menu.getInt(0));
                this.game.effects.spawn(this.menu.getInt(6), this.menu.getInt(7), (short) this.menu.getInt(0), (byte) 0, (byte) 0, true, "null", (byte) 10, (byte) 13, (byte) this.menu.getInt(1), (short) this.menu.getInt(0));
                return true;
            }

            // Argument 1 of 8 or 9 selects the value pair 13 or 14 and passes argument 1 itself as
            // the next value.
            if (8 == this.menu.getInt(1)) {
                this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) this.menu.getInt(0), (byte) 0, (byte) 0, flipped, "null", (byte) 10, (byte) 13, (byte) 8, (short) this.menu.getInt(0));
                return true;
            }

            if (9 == this.menu.getInt(1)) {
                this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) this.menu.getInt(0), (byte) 0, (byte) 0, flipped, "null", (byte) 10, (byte) 14, (byte) 9, (short) this.menu.getInt(0));
                return true;
            }

            // Kind 203 is checked last, so argument 1 of 8 or 9 takes priority over it. Anything
            // else returns false.
            if (203 == this.menu.getInt(0)) {
                this.game.effects.spawn(this.menu.getInt(3), this.menu.getInt(4), (short) this.menu.getInt(0), (byte) 0, (byte) 0, flipped, "null", (byte) 3, (byte) 0, (byte) 0, (short) this.menu.getInt(0));
                return true;
            }
        } else if (24 == command) {
            if (1 == this.menu.getInt(0)) {
                this.setTargetX(1);
                return true;
            }

            if (0 == this.menu.getInt(0)) {
                this.setTargetX(0);
                return true;
            }
        } else if (23 == command) {
            // Command 23 picks the game's first or second level as the next level for argument 0
            // of 1 or 2. Any other value returns false.
            if (1 == this.menu.getInt(0)) {
                this.game.game.setNextLevel(this.game.game.firstLevel);
                return true;
            }

            if (2 == this.menu.getInt(0)) {
                this.game.game.setNextLevel(this.game.game.secondLevel);
                return true;
            }
        } else if (22 == command) {
            // On its first call, command 22 records argument 0 as lastCmd, zeroes the tick and
            // re-enables menus. Later calls only test lastCmd. The command finishes at once when
            // argument 0 is 0, and otherwise waits until lastCmd reads 0.
            if (false == this.confirming) {
                this.confirming = true;
                this.setLastCmd(this.menu.getInt(0));
                this.game.game.setTick(0);
                this.game.game.enableMenus();
            }

            if (0 == this.getLastCmd()) {
                this.confirming = false;
                return true;
            }
        } else if (21 == command) {
            this.game.game.setDialogOpen(false);
            return true;
        } else if (20 == command) {
            // Command 20 opens the dialog on every call. By argument 0 it sets the shared
            // tickCount to 0, 1 or 2, or for 3 sets the game's lastState to 1. Other values return
            // false with the dialog left open.
            this.game.game.setDialogOpen(true);
            if (0 == this.menu.getInt(0)) {
                this.setTickCount(0);
                return true;
            }

            if (1 == this.menu.getInt(0)) {
                this.setTickCount(1);
                return true;
            }

            if (2 == this.menu.getInt(0)) {
                this.setTickCount(2);
                return true;
            }

            if (3 == this.menu.getInt(0)) {
                this.game.game.lastState = 1;
                return true;
            }
        } else if (19 == command) {
            System.out.println("CMD_StarMotion");
            this.setStarMotion(false);
            return true;
        } else if (18 == command) {
            this.setStarMotion(true);
            return true;
        } else if (36 == command) {
            // Command 36 places 1983, 1891 or 1987 beside the player on any map, with no flag
            // check. 1983 sits 32 pixels above the player's y.
            if (1983 == this.menu.getInt(0)) {
                this.placeBesidePlayer(this.game.board.getY(0) - 32, 1983);
                return true;
            }

            if (1891 == this.menu.getInt(0)) {
                this.placeBesidePlayer(this.game.board.getY(0), 1891);
                return true;
            }

            if (1987 == this.menu.getInt(0)) {
                this.placeBesidePlayer(this.game.board.getY(0), 1987);
                return true;
            }
        } else if (command == 17) {
            return true;
        } else if (command == 16) {
            // Command 16 draws the next string argument near the bottom right while the renderer
            // is visible, and sets the tick to 15. With a screen 240 by 320 and a renderer 12 by
            // 16, the text starts at x 216 and y 280. Each visible call advances argumentIndex.
            if (GameCanvas.renderer.isVisible()) {
                String text = this.nextStringArgument();
                int x = GameCanvas.screenWidth - 2 * GameCanvas.renderer.getWidth();
                GameCanvas.renderer.drawText(text, x, GameCanvas.screenHeight - 5 * GameCanvas.renderer.getHeight() / 2, false, GameCanvas.screenHeight, 16777215);
                this.game.game.setTick(15);
            }

            if (this.game.game.isLocked()) {
                this.game.game.setLocked(false);
                this.game.game.setTick(0);
                return true;
            }
        } else if (command == 0) {
            // Commands 0 and 1 do the same thing: they focus the entity named by argument 0 as
            // layer type and argument 1 as id. Type 3 is the player at index 0, and types 1, 4 and
            // 0 look the id up in units, effects and panel. Any other type leaves focus at -1 and
            // -1. Both finish at once.
            GameState.focusType = -1;
            GameState.focusIndex = -1;
            if (this.menu.getInt(0) == 3) {
                GameState.focusType = 3;
                GameState.focusIndex = 0;
            } else if (this.menu.getInt(0) == 1) {
                GameState.focusType = 1;
                GameState.focusIndex = this.game.units.indexOf((short) this.menu.getInt(1));
            } else if (this.menu.getInt(0) == 4) {
                GameState.focusType = 4;
                GameState.focusIndex = this.game.effects.indexOf((short) this.menu.getInt(1));
            } else if (this.menu.getInt(0) == 0) {
                GameState.focusType = 0;
                GameState.focusIndex = this.game.panel.indexOf((short) this.menu.getInt(1));
            }

            return true;
        } else if (command == 1) {
            GameState.focusType = -1;
            GameState.focusIndex = -1;
            if (this.menu.getInt(0) == 3) {
                GameState.focusType = 3;
                GameState.focusIndex = 0;
            } else if (this.menu.getInt(0) == 1) {
                GameState.focusType = 1;
                GameState.focusIndex = this.game.units.indexOf((short) this.menu.getInt(1));
            } else if (this.menu.getInt(0) == 4) {
                GameState.focusType = 4;
                GameState.focusIndex = this.game.effects.indexOf((short) this.menu.getInt(1));
            } else if (this.menu.getInt(0) == 0) {
                GameState.focusType = 0;
                GameState.focusIndex = this.game.panel.indexOf((short) this.menu.getInt(1));
            }

            return true;
        } else if (command == 2) {
            // Commands 2 and 3 clear the focus and have the camera scroll to the tile given by
            // arguments 1 and 0, in that order, with 16 as the last value.
            GameState.focusType = -1;
            GameState.focusIndex = -1;
            this.game.camera.scrollToTile(this.menu.getInt(1), this.menu.getInt(0), 16);
            return true;
        } else if (command == 3) {
            GameState.focusType = -1;
            GameState.focusIndex = -1;
            this.game.camera.scrollToTile(this.menu.getInt(1), this.menu.getInt(0), 16);
            return true;
        } else if (command == 4) {
            // Commands 4 and 29 set and clear the static attacking flag that all instances share.
            attacking = true;
            return true;
        } else if (command == 29) {
            attacking = false;
            return true;
        } else if (command == 5) {
            // Command 5 drives an entity's x toward argument 2. While the entity is left of the
            // target it gets values 1 and 3; while it is right of the target it gets 1 and 2. The
            // layer comes from argument 0: 0 panel, 1 units, 3 player, 4 effects. It finishes on
            // the call where x equals the target, setting state 0 and keeping the facing read from
            // the cell. For example, x 50 with target 80 gets (1, 3) and returns false.
            int type = this.menu.getInt(0);
            app.core.MenuBar layer = null;
            int index = 0;
            if (type == 0) {
                layer = this.game.panel;
                index = layer.indexOf((short) this.menu.getInt(1));
            } else if (type == 1) {
                layer = this.game.units;
                index = layer.indexOf((short) this.menu.getInt(1));
            } else if (type == 3) {
                // The player's layer has a single entity, so its index is always 0 and argument 1 is not
                // read.
                layer = this.game.board;
                index = 0;
            } else if (type == 4) {
                layer = this.game.effects;
                index = layer.indexOf((short) this.menu.getInt(1));
            }

            if (layer.getX(index) < this.menu.getInt(2)) {
                LevelDataLoader.updateCellState(layer, type, index, (byte) 1, (byte) 3);
            } else if (layer.getX(index) > this.menu.getInt(2)) {
                LevelDataLoader.updateCellState(layer, type, index, (byte) 1, (byte) 2);
            }

            if (layer.getX(index) == this.menu.getInt(2)) {
                LevelDataLoader.updateCellState(layer, type, index, (byte) 0, (byte) LevelDataLoader.getCellValue(type, index, 1));
                return true;
            }
        } else if (command == 6) {
            // Command 6 moves the entity with id argument 1, in the layer of type argument 0,
            // straight to the position in arguments 2 and 3.
            int type = this.menu.getInt(0);
            app.core.MenuBar layer = null;
            if (type == 0) {
                layer = this.game.panel;
            } else if (type == 1) {
                layer = this.game.units;
            } else if (type == 3) {
                layer = this.game.board;
            } else if (type == 4) {
                layer = this.game.effects;
            }

            layer.moveTo(layer.indexOf((short) this.menu.getInt(1)), this.menu.getInt(2), this.menu.getInt(3));
            return true;
        } else if (command == 7) {
            // Command 7 sets an entity's two state values from arguments 2 and 3. When argument 4
            // is 57, it instead applies argument 2 with value 2 to every unit except id 1114.
            if (57 == this.menu.getInt(4)) {
                int count = this.game.units.spriteCount();
                for (int index = 0; index < count; index++) {
                    if (this.game.units.getId(index) != 1114) {
                        LevelDataLoader.updateCellState(this.game.units, 1, index, (byte) this.menu.getInt(2), (byte) 2);
                    }
                }
                return true;
            }

            int type = this.menu.getInt(0);
            app.core.MenuBar layer = null;
            if (type == 0) {
                layer = this.game.panel;
            } else if (type == 3) {
                layer = this.game.board;
            } else if (type == 4) {
                layer = this.game.effects;
            } else if (type == 1) {
                layer = this.game.units;
            }

            LevelDataLoader.updateCellState(layer, type, layer.indexOf((short) this.menu.getInt(1)), (byte) this.menu.getInt(2), (byte) this.menu.getInt(3));
            return true;
        } else if (command == 8) {
            // Builds 20 effects of kind 203 in mirrored pairs around the player's x plus 2. Each row
            // sits 20 pixels higher than the one below it and 5 pixels farther out. The first row
            // is at plus and minus 15 and 20 pixels up, then the second row at plus and minus 10
            // on the player's own y. From the third row on the offsets run 20 through 55 and the
            // rows climb to 180 pixels up. The fourth value cycles 2, 3, 4, 5 along the rows.
            if (3 == this.menu.getInt(0)) {
                // hasTarget is set before the effects are spawned and stays set after the command
                // ends.
                this.setHasTarget(true);
                this.game.effects.spawn(this.game.board.getX(0) + 15 + 2, this.game.board.getY(0) - 20, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 15 + 2, this.game.board.getY(0) - 20, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 10 + 2, this.game.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 10 + 2, this.game.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 20 + 2, this.game.board.getY(0) - 40, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 20 + 2, this.game.board.getY(0) - 40, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 25 + 2, this.game.board.getY(0) - 60, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 25 + 2, this.game.board.getY(0) - 60, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 30 + 2, this.game.board.getY(0) - 80, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 30 + 2, this.game.board.getY(0) - 80, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 35 + 2, this.game.board.getY(0) - 100, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 35 + 2, this.game.board.getY(0) - 100, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 40 + 2, this.game.board.getY(0) - 120, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 40 + 2, this.game.board.getY(0) - 120, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 45 + 2, this.game.board.getY(0) - 140, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 45 + 2, this.game.board.getY(0) - 140, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 50 + 2, this.game.board.getY(0) - 160, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 50 + 2, this.game.board.getY(0) - 160, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) + 55 + 2, this.game.board.getY(0) - 180, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 0, (short) 203);
                this.game.effects.spawn(this.game.board.getX(0) - 55 + 2, this.game.board.getY(0) - 180, (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 0, (short) 203);
                return true;
            }

            // For any of the listed unit ids on map 59, markers are placed on the first of
            // 1987, 1891, 1983 and 1981 whose flag is still at or below 0, checked in that order.
            // Only 1987 also records its position and pending action first.
            if (1112 == this.menu.getInt(0) || 1113 == this.menu.getInt(0) || 1114 == this.menu.getInt(0) || 1891 == this.menu.getInt(0) || 1983 == this.menu.getInt(0) || 1987 == this.menu.getInt(0) || 1981 == this.menu.getInt(0)) {
                // cursorY is zeroed for any listed id on every map. The command finishes even when
                // the map is not 59 or no unit's flag qualifies.
                this.setCursorY(0);
                if (59 == this.game.game.getMapId()) {
                    if (0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) 1987), 0)) {
                        this.game.units.pendingX = this.game.units.getX(this.game.units.indexOf((short) 1987));
                        this.game.units.pendingY = this.game.units.getY(this.game.units.indexOf((short) 1987));
                        this.game.units.pendingAction = 1;
                        this.game.units.placeMarkers(this.game.units, this.game.units.indexOf((short) 1987));
                    } else if (0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) 1891), 0)) {
                        this.game.units.placeMarkers(this.game.units, this.game.units.indexOf((short) 1891));
                    } else if (0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) 1983), 0)) {
                        this.game.units.placeMarkers(this.game.units, this.game.units.indexOf((short) 1983));
                    } else if (0 >= LevelDataLoader.getCellFlag(1, this.game.units.indexOf((short) 1981), Settings.loaded)) {
                        this.game.units.placeMarkers(this.game.units, this.game.units.indexOf((short) 1981));
                    }
                }

                return true;
            }
        } else if (command == 9) {
            // Command 9 clears the busy and mission-saved flags, resets the menu and finishes.
            this.game.game.setBusy(false);
            this.game.game.setMissionSaved(false);
            this.menu.reset();
            return true;
        } else if (command == 11) {
            if (1 == this.menu.getInt(0)) {
                // Argument 0 of 1 switches to control mode 1 and unfreezes the player at speed 1.
                // playerState is read before any change. The frame restarts only if the player was
                // in state 3, and state 0 is set only if the player was in state 1 with direction
                // 1 and not animating.
                int playerState = LevelDataLoader.getCellValue(3, 0, 0);
                this.game.game.setControlMode(1);
                this.game.board.setFrozen(false);
                this.game.board.falling = false;
                this.game.board.speed = 1;
                if (3 == playerState) {
                    this.game.board.frameIndex = 0;
                }

                if (false == this.game.board.isAnimating() && 1 == this.game.board.direction && 1 == playerState) {
                    LevelDataLoader.updateCellState(this.game.board, 3, 0, (byte) 0);
                }

                return true;
            }

            if (0 == this.menu.getInt(0)) {
                // Values 0 and 2 only switch the control mode. Any other value returns false.
                this.game.game.setControlMode(0);
                return true;
            }

            if (2 == this.menu.getInt(0)) {
                this.game.game.setControlMode(2);
                return true;
            }
        } else if (command == 12) {
            // Command 12 accepts only event 0 or 51 from argument 0. It sets waiting, starts that
            // event and keeps argument 1 as pendingCommand. Other values return false and change
            // nothing.
            if (0 == this.menu.getInt(0)) {
                this.setWaiting(true);
                this.game.game.startEvent(this.menu.getInt(0));
                this.pendingCommand = this.menu.getInt(1);
                return true;
            }

            if (51 == this.menu.getInt(0)) {
                this.setWaiting(true);
                this.game.game.startEvent(this.menu.getInt(0));
                this.pendingCommand = this.menu.getInt(1);
                return true;
            }
        } else if (command == 13) {
            // Command 13 opens the store named by argument 0, saves the mission file into it and
            // closes it, in that order. It then resets the stage and marks the mission saved.
            engine.logic.storage.Database.open(this.menu.getInt(0), (byte) 1);
            engine.logic.storage.Database.save("/mission.dat", this.menu.getInt(0));
            engine.logic.storage.Database.close(this.menu.getInt(0));
            this.resetStage();
            this.game.game.setMissionSaved(true);
            return true;
        } else if (command == 14) {
            return true;
        } else if (command == 15) {
            // Command 15 waits a number of calls. The counter is raised before the test, so with
            // argument 0 of 3 the first three calls return false. The fourth returns true and
            // clears the counter.
            if (++this.waitCounter > this.menu.getInt(0)) {
                this.waitCounter = 0;
                return true;
            }
        }

        // Reached when a command's end condition is not met, or when its number or arguments match
        // no case.
        return false;
    }

    /**
     * Draws nothing; it only counts frames in frameCount.
     */
    public void paint(Graphics graphics) {
        ++this.frameCount;
    }

    /**
     * tickCount and attacking are static. setTickCount, setAttacking, commands 4, 20 and 29, and
     * resetState change them for all instances at once.
     */
    public static int tickCount;
    public static boolean attacking;
}
