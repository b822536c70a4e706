import javax.microedition.lcdui.Graphics;

import app.base.data.Database;
import app.core.MenuBar;
import app.data.tables.items.ItemTables;
import engine.gfx.Background;
import engine.logic.script.CommandMenu;
import engine.logic.script.ScriptFile;
import engine.logic.storage.Record;

/**
 * The level scene: GameCanvas hands it the game state (3) to load, step, draw and take keys, and
 * the in-game menus state (4). It also keeps the game-state members the rest of the game reaches
 * as game.game (flags, skills, stats, inventory, script hand-shakes).
 *
 * One frame of the level (render): the player and the units are updated (their layers move them
 * by their velocity as they animate), then the script runner steps and the camera follows
 * GameState's focus; then map, layers, effects (which draw the floating numbers), HUD and text box
 * are drawn.
 */
public class ChatScene implements Record {
	/** Map id of the one shipped level (the game's code also switches on 17, 34, 42, 50, 51-54, 59). */
	static final int LEVEL = 1;
	/** ChatScene.state values: playing, game over (GameScreen sets 19), level cleared. */
	static final int STATE_PLAY = 0;
	/**
	 * GameScreen sets this value, so it must stay 19.
	 */
	static final int STATE_LOSE = 19;
	static final int STATE_CLEARED = 20;
	/** Menu kinds of state 4: the left soft key's system menu and the right soft key's attributes menu. */
	static final int MENU_SYSTEM = 0;
	static final int MENU_ATTRIBUTES = 1;
	/** Skill ids hasSkill takes, one per skill table row (costs[row] is its MP cost). */
	static final int[] SKILL_IDS = { 8, 9, 10, 12, 6 };
	/** What a potion (item id = index) restores: HP and MP; 0 = not a potion. */
	static final int[] POTION_HP = { 50, 150, 9999, 0, 0, 0 };
	static final int[] POTION_MP = { 0, 0, 0, 30, 80, 9999 };
	/** Script range of the checkpoint save (/script.txt) and the checkpoint's panel id. */
	static final int CHECKPOINT_ID = 1;
	static final int CHECKPOINT_SCRIPT_START = 9;
	static final int CHECKPOINT_SCRIPT_END = 11;
	static final int INTRO_SCRIPT_START = 0;
	static final int INTRO_SCRIPT_END = 6;
	/** Layers 0 panel, 1 units, 2 toolbar, 3 the player, 4 effects (LevelDataLoader group = layer id). */
	static final int LAYERS = 5;
	/** Order the layers are drawn in. */
	static final int[] DRAW_ORDER = { 0, 2, 1, 3, 4 };
	/** Soft-key labels of GameCanvas.drawSoftKeys: 确认, 返回, 是, 变更. */
	static final byte LABEL_CONFIRM = 0;
	static final byte LABEL_BACK = 1;
	static final byte LABEL_YES = 2;
	static final byte LABEL_CHANGE = 6;
	/** The level's map (format in engine.gfx.Background), script (CommandMenu), task list (app.base.data.Database) and the save's name. */
	static final String MAP = "/map0.txt";
	static final String SCRIPT = "/script.txt";
	static final String TASKS = "/tasks.txt";
	static final String SAVE = "/mission.dat";
	/** The level's entities (format in spawnRoster and ScriptFile). */
	static final String ROSTER = "/level0.txt";
	/** Dead zone of the camera in view coordinates: the focus stays in x 64..112, y 64..140. */
	static final int[] CAMERA_BOUNDS = { 64, 64, 48, 76 };
	/** Cell values of the player a save keeps (HP, HP max, MP, MP max, attack, base attack, defense, base defense). */
	static final int PLAYER_VALUES = 8;
	/** Frames a "saved" / "task done" sign or an NPC's hint stays on the HUD. */
	static final int HINT_FRAMES = 40;
	/** Frames before keys are taken after a level starts (GameCanvas.keyPressed tests 8). */
	static final int KEY_DELAY = 8;

	public static int state;
	public static int flashTimer;
	public static int textStyle;
	/** Cell of one digit drawn by drawNumber. */
	public static int ICON_W = 7;
	public static int ICON_H = 11;

	private GameCanvas canvas;
	public Inventory inventory = new Inventory();

	/** Story flags (KeyHandler writes flags[13], flags[14]; bosses set 55 to 57). */
	public boolean[] flags = new boolean[64];
	/** Skill table: row = skill, [0] skill id, [1] MP cost, [2] level, [3] 1 when learned (GameScreen.storeEntries/loadEntry). */
	public int[][] kind = new int[5][4];
	public int[] costs = new int[5];
	/** Powers of the player's actions 8 and 9 (UnitAi.processCombat). */
	public int[] attackPowers = { 60, 80 };
	/** Powers of the skill effects of kinds 11 and 10 (skillPowers[2], [3], GameLogic.processEntities). */
	public int[] skillPowers = { 0, 0, 40, 50, 0 };
	/** Service values NPCs 111, 110, 109, 108, 107, 106 and the type-1 stands hand over while the player stands at them. */
	public int speedStat = 1;
	public int stanceStat = 1;
	public int powerStat = 1;
	public int rankStat = 1;
	public int rangeStat = 1;
	public int bonusStat = 1;
	public int armorStat = 1;
	public int reserveStat = 1;
	/** 1 once the hint of that NPC was shown; hintTimer counts the frames since the last hint (shown HINT_FRAMES frames). */
	public int bonusHintShown;
	public int rangeHintShown;
	public int rankHintShown;
	public int powerHintShown;
	public int hintTimer;
	public int cursor;
	/** 1 when a save record exists (MenuScreen). */
	public int continueAvailable;
	/** 1 once command 37 cleared the level. */
	public int exitCode;
	/** Levels command 23 can pick as the next one. */
	public int firstLevel = LEVEL;
	public int secondLevel = LEVEL;
	/** Scripts wait while this is set (the scene is not in play). */
	public boolean inputBlocked;
	public int lastState;
	/** Default arena reward that command 31 puts in coins when none is set. */
	public int amount = 100;

	/** Set by MenuScreen before the level loads (true = continue from the save); loadScene takes it back. */
	private boolean resumeFromSave;
	private boolean ready;
	private boolean dialogOpen;
	private boolean busy;
	private boolean selected;
	private boolean locked;
	private boolean menusEnabled = true;
	private boolean menuActive;
	private boolean missionSaved;
	private boolean taskDone;
	private boolean displayed;
	private boolean scriptMode;
	private boolean checkpointReached;
	private boolean[] bossDefeated = new boolean[3];
	private boolean battleMode;
	private boolean[] toggles = new boolean[8];
	private boolean[] unitFlags = new boolean[30];
	private int[] stats = new int[5];
	private int controlMode = 1;
	private int tick;
	private int phase;
	private int unlockLevel;
	private int eventState;
	private int eventId;
	private int coins;
	private int remaining;
	private int nextLevel = LEVEL;
	private int starFlash;
	private int godMode;
	private int points;
	private int heldKey;
	/** Frames since the "saved" / "task done" sign went up. */
	private int signTimer;
	/** The key a touch stands for in the level, and in the menus (0 = none, or the press was elsewhere). */
	private int pointerKey;
	private int menuPointer;
	/** In-game menu (state 4): which one, its cursor. */
	private int menuKind;
	private int menuCursor;

	public ChatScene(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/** The items and coins the player carries. */
	public static class Inventory {
		/**
		 * Item ids index counts directly; an id outside 0..15 throws.
		 */
		static final int SIZE = 16;
		private int[] counts = new int[SIZE];
		private int gold;

		public void addItem(int id, int n) {
			// n may be negative: useItem passes -1 to use an item up.
			counts[id] += n;
		}

		public int getCount(int id) {
			return counts[id];
		}

		public void addGold(int n) {
			gold += n;
		}

		public int getGold() {
			return gold;
		}

		public void clear() {
			counts = new int[SIZE];
			gold = 0;
		}
	}

	// ---------------------------------------------------------------- life cycle

	/** From GameCanvas.buildUi: the save hooks (GameScreen.storeEntries reads the columns of canvas.input) and a new game's player state. */
	public void init() {
		canvas.input = new SaveData();
		resetPlayerState();
		engine.logic.storage.Database.register(this);
	}

	/** From GameCanvas.initGame, when the level is entered from the menu: lays out the panel the script's text goes to. */
	public void loadResources() {
		int line = GameCanvas.font.getHeight();
		GameState.marginY = line;
		GameState.panelWidth = GameCanvas.screenWidth - 20;
		GameState.panelHeight = 3 * line + 10;
	}

	/**
	 * Loads the level: the level data, the layers' cells, the map, the entities, the task list and
	 * the script, then the player's stats: fresh, with the intro script, or from the save when
	 * MenuScreen asked to continue (setPaused(true)).
	 */
	public void loadScene() {
		// The flag is taken back before loading, so only the load right after Continue reads the
		// save. isPaused turns false from here.
		boolean resume = resumeFromSave;
		resumeFromSave = false;
		state = STATE_PLAY;
		flashTimer = 0;
		// Starts at HINT_FRAMES, so no NPC hint shows until UnitAi resets it.
		hintTimer = HINT_FRAMES;
		exitCode = 0;
		inputBlocked = false;
		resetSceneFlags();
		LevelDataLoader.load(LAYERS);
		for (int id = 0; id < LAYERS; id++) {
			MenuBar layer = layer(id);
			layer.clear();
			// The cell counts are set before spawnRoster fills the layers; refreshCells below runs
			// only once every entity exists.
			LevelDataLoader.setCellCount(layer.getLayerId(), layer.getCapacity());
		}
		spawnRoster(ROSTER);
		for (int id = 0; id < LAYERS; id++) {
			LevelDataLoader.refreshCells(layer(id), id);
		}
		Background.load(MAP);
		CommandMenu script = canvas.session.menu;
		script.load(SCRIPT);
		Database.load(TASKS);
		canvas.board.resetState();
		// a death or an NPC's script may have left the player's input off
		canvas.board.setInputEnabled(true);
		// A missing save (null) is treated like New Game and gets the intro script.
		int[][] save = resume ? engine.logic.storage.Database.load(SAVE) : null;
		if (save != null) {
			// Runs after the map and entities are loaded, because it writes the player's cell and
			// moves the player to the checkpoint entity on the panel layer.
			restore(save);
		} else {
			resetPlayerState();
			script.start(INTRO_SCRIPT_START, INTRO_SCRIPT_END);
		}
		GameState.focusType = 3;
		GameState.focusIndex = 0;
		// Pixel position to tile with 16-pixel tiles; for example x 200 is tile 12.
		canvas.camera.scrollToTile(canvas.board.getX(0) / 16, canvas.board.getY(0) / 16, 16);
	}

	/** Spawns the entities of a roster (/level0.txt): one entity a line, fields layer x y id kind subtype type animation flip. */
	void spawnRoster(String path) {
		ScriptFile[] lines = ScriptFile.read(path);
		for (int i = 0; i < lines.length; i++) {
			int[] f = lines[i].ints;
			// The field order differs from the parameter order: f[7] (animation) comes before f[6]
			// (type), and a non-zero f[8] flips.
			layer(f[0]).spawn(f[1], f[2], (short) f[3], (byte) 0, (byte) 0, f[8] != 0, "", (byte) f[4], (byte) f[5], (byte) f[7],
					(short) f[6]);
		}
	}

	/** Leaving the level for the main menu (GameCanvas.unloadGame): drops the level's data. */
	public void unloadStage() {
		canvas.session.menu.reset();
		LevelDataLoader.clear();
		Background.clear();
		resetSceneFlags();
		state = STATE_PLAY;
	}

	/** The level is being replaced by a new load of the game state (GameCanvas.endGame). */
	public void onPause() {
		heldKey = 0;
		resetSceneFlags();
	}

	/** The canvas was hidden while playing: let go of held keys; GameCanvas shows its pause screen. */
	public void suspend() {
		if (heldKey != 0) {
			canvas.board.handleRelease(heldKey);
			heldKey = 0;
		}
		flashTimer = 0;
	}

	/** From GameCanvas.release: frees what the scene holds and takes its save hooks back. */
	public void dispose() {
		LevelDataLoader.clear();
		inventory.clear();
		canvas.dialogState = null;
		engine.logic.storage.Database.register(null);
	}

	/** Called after dispose, last of all: the scene lets go of the canvas. */
	public void release() {
		canvas = null;
	}

	private void resetSceneFlags() {
		ready = false;
		dialogOpen = false;
		busy = false;
		selected = false;
		locked = false;
		menusEnabled = true;
		menuActive = false;
		missionSaved = false;
		taskDone = false;
		displayed = false;
		scriptMode = false;
		checkpointReached = false;
		battleMode = false;
		controlMode = 1;
		tick = 0;
		starFlash = 0;
		heldKey = 0;
		pointerKey = 0;
		eventState = 0;
		// Reads canvas, so this must not run after release.
		canvas.dialogState = null;
	}

	/** A new game: two small HP potions and a small MP potion, no flags or hints yet, the first skill learned. */
	private void resetPlayerState() {
		inventory.clear();
		inventory.addItem(0, 2);
		inventory.addItem(3, 1);
		flags = new boolean[64];
		bossDefeated = new boolean[3];
		stats = new int[5];
		unlockLevel = 0;
		phase = 0;
		coins = 0;
		bonusHintShown = 0;
		rangeHintShown = 0;
		rankHintShown = 0;
		powerHintShown = 0;
		for (int row = 0; row < kind.length; row++) {
			kind[row][0] = SKILL_IDS[row];
			// Costs 10, 15, 20, 25, 30 for rows 0 to 4; only row 0 starts learned at level 1.
			kind[row][1] = 10 + 5 * row;
			kind[row][2] = row == 0 ? 1 : 0;
			kind[row][3] = row == 0 ? 1 : 0;
		}
		syncCosts();
	}

	/** costs[] follows the skill table's cost column (the table is what a save restores). */
	void syncCosts() {
		for (int row = 0; row < kind.length; row++) {
			costs[row] = kind[row][1];
		}
	}

	// ---------------------------------------------------------------- the save (engine.logic.storage.Database)

	/**
	 * The values of a checkpoint save. Sections (engine.logic.storage.Database): LEVEL {map id,
	 * checkpoint id}; PLAYER {the player's cell values 0..7 (HP, HP max, MP, MP max, attack, base
	 * attack, defense, base defense), stats 0..4, unlock level, story flags 0-31 and 32-63 as bits,
	 * the bosses 112-114 defeated as bits 0-2};
	 * ITEMS {gold, the counts of item ids 0..15}; SKILLS {per skill row: kind, amount, slot, count of
	 * GameScreen.loadEntry}; TASKS {the task list left}.
	 */
	public int[][] collect(int checkpoint) {
		int[][] sections = new int[5][];
		sections[engine.logic.storage.Database.LEVEL] = new int[] { getMapId(), checkpoint };
		// Length 17: cell values 0-7, stats 8-12, unlock level 13, flag words 14 and 15, boss bits
		// 16.
		int[] player = new int[PLAYER_VALUES + stats.length + 4];
		for (int i = 0; i < PLAYER_VALUES; i++) {
			player[i] = LevelDataLoader.getCellFlag(3, 0, i);
		}
		System.arraycopy(stats, 0, player, PLAYER_VALUES, stats.length);
		player[PLAYER_VALUES + stats.length] = unlockLevel;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				// Flag i goes to word i/32, bit i%32; for example flag 40 is word 15, bit 8. Two
				// words hold exactly 64 flags, and more would spill into the boss word.
				player[PLAYER_VALUES + stats.length + 1 + i / 32] |= 1 << (i % 32);
			}
		}
		for (int i = 0; i < bossDefeated.length; i++) {
			if (bossDefeated[i]) {
				player[player.length - 1] |= 1 << i;
			}
		}
		sections[engine.logic.storage.Database.PLAYER] = player;
		// Gold at index 0, then item id n at index 1+n.
		int[] items = new int[1 + Inventory.SIZE];
		items[0] = inventory.getGold();
		for (int id = 0; id < Inventory.SIZE; id++) {
			items[1 + id] = inventory.getCount(id);
		}
		sections[engine.logic.storage.Database.ITEMS] = items;
		// Four ints per skill row, 20 in all; restore reads them back in the same order.
		int[] skills = new int[4 * kind.length];
		for (int row = 0; row < kind.length; row++) {
			// The values come from GameScreen's entries, not from kind; restore hands them back
			// through storeEntries.
			SaveData entry = canvas.board.loadEntry(row);
			skills[4 * row] = entry.kind;
			skills[4 * row + 1] = entry.amount;
			skills[4 * row + 2] = entry.slot;
			skills[4 * row + 3] = entry.count;
		}
		sections[engine.logic.storage.Database.SKILLS] = skills;
		sections[engine.logic.storage.Database.TASKS] = Database.saveState();
		return sections;
	}

	public void write(byte store, int record, byte[] data) {
		Boot.writeRecord(store, record, data);
	}

	public byte[] read(byte store, int record) {
		return Boot.readRecord(store, record);
	}

	/** Gives back what collect saved and puts the player at the saved checkpoint (the level is loaded). */
	void restore(int[][] save) {
		int[] player = save[engine.logic.storage.Database.PLAYER];
		for (int i = 0; i < PLAYER_VALUES; i++) {
			// Relies on loadScene having set up the player's cell first.
			LevelDataLoader.setCellFlag(3, 0, i, player[i]);
		}
		System.arraycopy(player, PLAYER_VALUES, stats, 0, stats.length);
		unlockLevel = player[PLAYER_VALUES + stats.length];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = (player[PLAYER_VALUES + stats.length + 1 + i / 32] & (1 << (i % 32))) != 0;
		}
		for (int i = 0; i < bossDefeated.length; i++) {
			bossDefeated[i] = (player[player.length - 1] & (1 << i)) != 0;
		}
		int[] items = save[engine.logic.storage.Database.ITEMS];
		// Cleared first because addItem and addGold add, so the saved counts would otherwise stack
		// on the current ones.
		inventory.clear();
		inventory.addGold(items[0]);
		for (int id = 0; id < Inventory.SIZE; id++) {
			inventory.addItem(id, items[id + 1]);
		}
		int[] skills = save[engine.logic.storage.Database.SKILLS];
		SaveData[] entries = new SaveData[kind.length];
		for (int row = 0; row < entries.length; row++) {
			entries[row] = new SaveData();
			entries[row].kind = skills[4 * row];
			entries[row].amount = skills[4 * row + 1];
			entries[row].slot = skills[4 * row + 2];
			entries[row].count = skills[4 * row + 3];
		}
		canvas.board.storeEntries(entries);
		// After storeEntries, so costs follow the restored skill table.
		syncCosts();
		Database.restore(save[engine.logic.storage.Database.TASKS]);
		int index = canvas.panel.indexOf((short) save[engine.logic.storage.Database.LEVEL][1]);
		canvas.board.moveTo(0, canvas.panel.getX(index), canvas.panel.getY(index));
		// Set so the checkpoint's save script does not run again while the player stands on it
		// right after loading.
		checkpointReached = true;
	}

	// ---------------------------------------------------------------- state members (game.game)

	public boolean hasSkill(int skill) {
		for (int row = 0; row < kind.length; row++) {
			if (kind[row][0] == skill) {
				// The first row with that id decides; an id in no row gives false.
				return kind[row][3] != 0;
			}
		}
		return false;
	}

	/** Number of skill table rows (the skill notice points at the last one). */
	public int getCount() {
		return kind.length;
	}

	public void setFlag(int index, boolean value) {
		flags[index] = value;
	}

	public boolean hasFlag(int index) {
		return flags[index];
	}

	/** A task of the task list was completed (GameScreen): the HUD says so. */
	public void setFlag(boolean value) {
		taskDone = value;
		// Restarts the HINT_FRAMES window shared with the "saved" sign.
		signTimer = 0;
	}

	public void setBoss112Defeated(boolean value) {
		bossDefeated[0] = value;
	}

	public void setBoss113Defeated(boolean value) {
		bossDefeated[1] = value;
	}

	public void setBoss114Defeated(boolean value) {
		bossDefeated[2] = value;
	}

	public void setBattleMode(boolean value) {
		battleMode = value;
	}

	public int getMapId() {
		return LEVEL;
	}

	/** Non-zero = god mode: nothing hurts the player (no cheat sets it in this build). */
	public int getGodMode() {
		return godMode;
	}

	/** Hits do not reach the player while a resume from the save is pending (from MenuScreen's Continue until the level is loaded). */
	public boolean isPaused() {
		return resumeFromSave;
	}

	/** MenuScreen: true = Continue (the next level load starts from the save), false = New Game. */
	public void setPaused(boolean resume) {
		resumeFromSave = resume;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	/** The level ended or is lost: the last skill key does nothing. */
	public boolean isOver() {
		return state != STATE_PLAY || exitCode != 0;
	}

	public int getStat(int index) {
		return stats[index];
	}

	/** Stat 1 is the HP maximum, 2 the MP maximum, 3 the attack (raised by KeyHandler's item effects 21-23). */
	public void setStat(int index, int value) {
		// Only the difference moves the cell. Example: stat 1 from 0 to 20 adds 20 to the HP
		// maximum. Current HP and MP are not raised.
		int raise = value - stats[index];
		stats[index] = value;
		if (index == 1) {
			LevelDataLoader.setCellFlag(3, 0, 1, LevelDataLoader.getCellFlag(3, 0, 1) + raise);
		} else if (index == 2) {
			LevelDataLoader.setCellFlag(3, 0, 3, LevelDataLoader.getCellFlag(3, 0, 3) + raise);
		} else if (index == 3) {
			LevelDataLoader.setCellFlag(3, 0, 4, LevelDataLoader.getCellFlag(3, 0, 4) + raise);
		}
	}

	public int getUnlockLevel() {
		return unlockLevel;
	}

	public void setUnlockLevel(int level) {
		unlockLevel = level;
	}

	/** A script or a unit asks for event id; unit 50 takes it up (getEventState 1). */
	public void startEvent(int id) {
		eventId = id;
		eventState = 1;
	}

	public int getEventState() {
		return eventState;
	}

	public void setEventState(int value) {
		eventState = value;
	}

	public void setUnitFlag(int index, boolean value) {
		unitFlags[index] = value;
	}

	/** An NPC's script started (UnitAi turned the player's input off); render gives input back when it ends. */
	public void setScriptMode(boolean value) {
		scriptMode = value;
	}

	/** 30 out of 100: whether a hit staggers boss 114. */
	public boolean rollChance() {
		return GameUtil.approach(0, 100) < 30;
	}

	/** A dialogue line is on the text box (commands 10/30) until the player's key clears it. */
	public void setReady(boolean value) {
		ready = value;
		if (value) {
			// A dialogue line shuts the soft-key menus until enableMenus is called; clearing ready
			// does not reopen them.
			menusEnabled = false;
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void setDialogOpen(boolean value) {
		dialogOpen = value;
	}

	public boolean isDialogOpen() {
		return dialogOpen;
	}

	/** After a dialogue line: the soft-key menus are on again. */
	public void enableMenus() {
		menusEnabled = true;
	}

	public void setMenuActive(boolean value) {
		menuActive = value;
	}

	public void setBusy(boolean value) {
		busy = value;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Frames a caption (command 16) stays up; when they have run out (or a key is pressed) isLocked turns true. */
	public void setTick(int frames) {
		tick = frames;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean value) {
		locked = value;
	}

	/** Pages of the text box's current text (commands 30/10/35 keep it as a step count). */
	public int getStep() {
		return GameCanvas.renderer.getPageCount();
	}

	/** 0 = the script holds the player, 1 = the player controls, 2 = the player controls but the soft-key menus stay shut. */
	public void setControlMode(int mode) {
		controlMode = mode;
	}

	public void setMissionSaved(boolean value) {
		missionSaved = value;
		signTimer = 0;
	}

	public void setToggle(boolean value, int index) {
		toggles[index] = value;
	}

	public void setNextLevel(int level) {
		nextLevel = level;
	}

	/** Arena reward (command 31). */
	public int getCoins() {
		return coins;
	}

	public void setCoins(int value) {
		coins = value;
	}

	/** The star skill: 1 starts its full-screen flash, 0 ends it. */
	public void applyAction(int value) {
		starFlash = value;
	}

	public void setDisplayed(boolean value) {
		displayed = value;
	}

	/** Uses left of the star skill. */
	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int value) {
		remaining = value;
	}

	/** Non-zero while the player talks instead of attacking (no talk mode in this build: 0). */
	public int getPoints() {
		return points;
	}

	// ---------------------------------------------------------------- frame

	/** Loading bar of GameCanvas state 1. */
	public void drawTipBar(Graphics g, byte progress, byte max) {
		int w = GameCanvas.screenWidth - 40;
		int y = GameCanvas.screenHeight - 40;
		g.setColor(0xFFFFFF);
		g.drawString("加载中...", GameCanvas.screenWidth / 2, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawRect(20, y, w, 6);
		// Divides only when max is positive. Example: w 200, progress 3 of 4 fills 150 pixels.
		g.fillRect(20, y, max <= 0 ? 0 : w * progress / max, 6);
	}

	/** One frame of the level (GameCanvas state 3). */
	public void render(Graphics g) {
		// Tested before exitCode, so a loss on the same frame wins over clearing the level.
		if (state == STATE_LOSE) {
			inputBlocked = true;
			drawEnd(g, "游戏失败", LABEL_YES);
			return;
		}
		if (exitCode != 0) {
			state = STATE_CLEARED;
		}
		if (state == STATE_CLEARED) {
			inputBlocked = true;
			drawEnd(g, "恭喜过关", LABEL_CONFIRM);
			return;
		}
		// Stops at KEY_DELAY, and GameCanvas.keyPressed waits for it, so keys are ignored during
		// the first frames of a level.
		if (flashTimer < KEY_DELAY) {
			flashTimer++;
		}
		hintTimer++;
		signTimer++;
		step();
		// Back to the origin before the shake offset is applied. The second reset keeps the HUD
		// unshaken.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		canvas.applyShake(g);
		drawWorld(g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		drawHud(g);
	}

	/**
	 * The per-frame logic of the level: the player, then the units (an NPC may start its script),
	 * then the script runner (after the units, so that a line it shows is not hidden by an NPC's
	 * first hint of the same frame), then the camera.
	 */
	void step() {
		GameScreen board = canvas.board;
		board.processTurn(0);
		if (board.isAnimationDone(0)) {
			board.processStep(0);
		}
		UnitAi units = canvas.units;
		int count = units.spriteCount();
		for (int i = 0; i < count; i++) {
			if (!units.isRemoved(i)) {
				units.update(i);
				if (units.isAnimationDone(i)) {
					units.think(i);
				}
			}
		}
		checkCheckpoint();
		CommandMenu script = canvas.session.menu;
		script.update();
		// Counts down only while positive; reaching 0 this way sets locked, and setTick(0) never
		// does.
		if (tick > 0 && --tick == 0) {
			locked = true;
		}
		// Input comes back only once the NPC's script has stopped running.
		if (scriptMode && !script.isRunning()) {
			scriptMode = false;
			board.setInputEnabled(true);
		}
		// A negative focus type or index stops the camera following.
		if (GameState.focusType >= 0 && GameState.focusIndex >= 0) {
			canvas.camera.updateCamera(GameState.focusType, GameState.focusIndex, CAMERA_BOUNDS[0], CAMERA_BOUNDS[1],
					CAMERA_BOUNDS[2], CAMERA_BOUNDS[3]);
		}
		canvas.particles.update();
	}

	/** The first time the player reaches the checkpoint, its save script runs. */
	private void checkCheckpoint() {
		// Not while a script runs, so the save script never starts in the middle of another
		// script.
		if (checkpointReached || canvas.session.menu.isRunning()) {
			return;
		}
		int index = canvas.panel.indexOf((short) CHECKPOINT_ID);
		if (index >= 0 && !canvas.panel.isRemoved(index)
				&& LevelDataLoader.isOverlappingCells(canvas.board, 0, true, canvas.panel, index, true)) {
			checkpointReached = true;
			canvas.session.menu.start(CHECKPOINT_SCRIPT_START, CHECKPOINT_SCRIPT_END);
		}
	}

	private void drawWorld(Graphics g) {
		canvas.camera.paint(g);
		for (int i = 0; i < DRAW_ORDER.length; i++) {
			layer(DRAW_ORDER[i]).paint(g);
		}
		canvas.particles.paint(g);
		// Effects step after the layers are drawn: applyEffects draws the floating numbers over them.
		GameLogic effects = canvas.effects;
		int count = effects.spriteCount();
		for (int i = 0; i < count; i++) {
			if (!effects.isRemoved(i)) {
				effects.applyEffects(i);
				effects.updateStates(i);
			}
		}
	}

	private void drawHud(Graphics g) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		GameScreen.drawStatusBars(g);
		prepareText(g);
		g.drawString("金币", 4, h - 34, Graphics.LEFT | Graphics.TOP);
		drawNumber(2, inventory.getGold(), 4 + GameCanvas.font.stringWidth("金币 "), h - 34, ICON_W, ICON_H, g);
		// If both are within the window, the "saved" sign wins over "task done".
		if (missionSaved && signTimer < HINT_FRAMES) {
			g.drawString("已存档", w / 2, h - 34, Graphics.HCENTER | Graphics.TOP);
		} else if (taskDone && signTimer < HINT_FRAMES) {
			g.drawString("任务完成", w / 2, h - 34, Graphics.HCENTER | Graphics.TOP);
		}
		if (displayed || starFlash != 0) {
			g.setColor(0xFFFFFF);
			g.drawRect(0, 0, w - 1, h - 1);
		}
		if (canvas.board.isVisible()) {
			drawPanel(g, h / 2 - 20, 40);
			g.setColor(0xFFFFFF);
			g.drawString("技能尚未习得", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
		CommandMenu script = canvas.session.menu;
		if (script.hasNotice()) {
			drawNotice(g, script);
		}
		if (GameCanvas.renderer.isVisible()) {
			GameCanvas.renderer.drawAt(g, w - GameCanvas.renderer.getBoxWidth() - 4, 4);
		} else if (hintTimer < HINT_FRAMES) {
			// An NPC's first hint (UnitAi: hintTimer = 0, text box hidden until its next line).
			g.setColor(0xFFFF00);
			g.drawString("走近人物可以交谈", w / 2, 4, Graphics.HCENTER | Graphics.TOP);
		}
		if (menusEnabled && controlMode == 1) {
			g.setColor(0xFFFFFF);
			g.drawString("菜单", 2, h - 2, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("属性", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	private void drawNotice(Graphics g, CommandMenu script) {
		int line = GameCanvas.font.getHeight();
		// Title and hint rows plus text and items. Example: 3 lines and 2 items give 7 rows, with
		// a panel 7 * line + 12 high.
		int lines = 2 + script.getLineCount() + script.getItemCount();
		int top = GameCanvas.screenHeight / 2 - lines * line / 2 - 6;
		drawPanel(g, top, lines * line + 12);
		g.setColor(0xFFFF00);
		int y = top + 6;
		if (script.getTitle() != null) {
			g.drawString(script.getTitle(), GameCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < script.getLineCount(); i++) {
			y += line;
			g.drawString(script.getLine(i), 16, y, Graphics.LEFT | Graphics.TOP);
		}
		for (int i = 0; i < script.getItemCount(); i++) {
			y += line;
			g.drawString(script.getItem(i), 16, y, Graphics.LEFT | Graphics.TOP);
		}
		if (script.getHint() != null) {
			g.setColor(0xFFFF00);
			// y is the last drawn row, so the hint goes one row below it.
			g.drawString(script.getHint(), GameCanvas.screenWidth / 2, y + line, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private static void drawPanel(Graphics g, int top, int height) {
		g.setColor(0x202040);
		g.fillRect(8, top, GameCanvas.screenWidth - 16, height);
		g.setColor(0xFFFFFF);
		// drawRect covers width + 1 pixels, so -17 puts the outline's right edge on the fill's
		// last column.
		g.drawRect(8, top, GameCanvas.screenWidth - 17, height);
	}

	/** Draws value's digits from (x, y), one w x h cell per digit; style 2 is white, others yellow. */
	public void drawNumber(int style, int value, int x, int y, int w, int h, Graphics g) {
		String digits = String.valueOf(value);
		g.setFont(GameCanvas.font);
		g.setColor(style == 2 ? 0xFFFFFF : 0xFFFF00);
		for (int i = 0; i < digits.length(); i++) {
			// Each digit is centred in its cell, with its baseline on the cell's bottom edge.
			g.drawChar(digits.charAt(i), x + i * w + w / 2, y + h, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/** Font and color for text drawn over the level (GameLogic's item names). */
	public void prepareText(Graphics g) {
		g.setFont(GameCanvas.font);
		g.setColor(0xFFFFFF);
	}

	/** Camera focus (Camera.setTarget, for every kind but 3) on entity index id of layer kind (0 panel, 1 units, 2 toolbar, 4 effects). */
	public void applyLayout(byte kind, int id) {
		MenuBar layer = layer(kind);
		Camera camera = canvas.camera;
		camera.tilesWide = 1;
		camera.tilesHigh = 1;
		camera.marginX = 0;
		camera.marginY = 0;
		camera.targetX = layer.getX(id) - camera.getOriginX();
		camera.targetY = layer.getY(id) - camera.getOriginY();
	}

	private MenuBar layer(int id) {
		switch (id) {
			case 0:
				return canvas.panel;
			case 1:
				return canvas.units;
			case 2:
				return canvas.toolbar;
			case 3:
				return canvas.board;
			case 4:
				return canvas.effects;
		}
		// Callers pass only layer ids 0 to 4.
		return null;
	}

	/** The lose page or the level-cleared page: its title, and fire goes back to the main menu. */
	private void drawEnd(Graphics g, String title, byte label) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString(title, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("按确认返回主菜单", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
		GameCanvas.drawSoftKeys(g, label, GameCanvas.NO_ACTION, 0xFFFFFF);
	}

	// ---------------------------------------------------------------- keys of the level (state 3)

	static boolean isConfirm(int key) {
		// Game action FIRE (8), key '5' (53) or key code -6.
		return key == 8 || key == 53 || key == -6;
	}

	/** A key while playing: pages, then dialogue and notices, then the menus, then the player. */
	public void dispatchKey(int key) {
		// On the end pages only confirm acts, and it leaves for the main menu.
		if (state == STATE_LOSE || state == STATE_CLEARED) {
			if (isConfirm(key)) {
				GameCanvas.beginTransition(GameCanvas.STATE_DIALOG);
			}
			return;
		}
		CommandMenu script = canvas.session.menu;
		if (script.hasNotice()) {
			// Any key clears a notice, and the key goes no further.
			script.clearInput();
			return;
		}
		if (ready) {
			if (isConfirm(key)) {
				// Confirm turns the page while more pages remain; on the last page it closes the
				// line.
				if (GameCanvas.renderer.getPage() < GameCanvas.renderer.getPageCount()) {
					GameCanvas.renderer.nextPage();
				} else {
					ready = false;
				}
			}
			return;
		}
		// Confirm cuts a caption short, with the same result as its timer running out.
		if (tick > 0 && isConfirm(key)) {
			tick = 0;
			locked = true;
			return;
		}
		if (controlMode == 0 || scriptMode) {
			return;
		}
		// The soft keys never reach the player, even while the menus are shut.
		if (key == -6 || key == -7) {
			if (menusEnabled && controlMode == 1) {
				openMenu(key == -6 ? MENU_SYSTEM : MENU_ATTRIBUTES);
			}
			return;
		}
		if (canvas.board.isInputEnabled() && canvas.board.alive) {
			// Only one held key is tracked; releasing any other key does nothing.
			heldKey = key;
			canvas.board.handleKey(key);
		}
	}

	public void onKeyReleased(int key) {
		if (key == heldKey) {
			heldKey = 0;
			canvas.board.handleRelease(key);
		}
	}

	/** Touch in the level: the bottom corners are the soft keys, anywhere else is fire (held until the release). */
	public void onPointerDown(int x, int y) {
		pointerKey = softKeyAt(x, y);
		if (pointerKey == 0) {
			// A touch outside the soft-key corners counts as fire.
			pointerKey = 8;
		}
		dispatchKey(pointerKey);
	}

	public void onPointerUp(int x, int y) {
		if (pointerKey != 0) {
			onKeyReleased(pointerKey);
			pointerKey = 0;
		}
	}

	private static int softKeyAt(int x, int y) {
		// Soft-key areas are the bottom 20 pixels, 40 pixels in from either side.
		if (y < GameCanvas.screenHeight - 20) {
			return 0;
		}
		if (x < 40) {
			return -6;
		}
		return x > GameCanvas.screenWidth - 40 ? -7 : 0;
	}

	// ---------------------------------------------------------------- in-game menus (state 4)

	void openMenu(int which) {
		menuKind = which;
		menuCursor = 0;
		menuActive = true;
		canvas.dialogState = null;
		// The dialog is dropped before the menu state is pushed, so none carries into the menu.
		canvas.pushState();
	}

	void closeMenu() {
		menuActive = false;
		canvas.dialogState = null;
		canvas.popState();
	}

	/** Item ids the bag holds, in id order (the attributes menu's list). */
	int[] carriedItems() {
		int n = 0;
		for (int id = 0; id < Inventory.SIZE; id++) {
			if (inventory.getCount(id) > 0) {
				n++;
			}
		}
		int[] ids = new int[n];
		n = 0;
		for (int id = 0; id < Inventory.SIZE; id++) {
			if (inventory.getCount(id) > 0) {
				ids[n++] = id;
			}
		}
		return ids;
	}

	private int menuLength() {
		return menuKind == MENU_SYSTEM ? 2 : carriedItems().length;
	}

	public void drawState(Graphics g) {
		int w = GameCanvas.screenWidth;
		int line = GameCanvas.font.getHeight() + 2;
		prepareText(g);
		if (menuKind == MENU_SYSTEM) {
			g.drawString("系统菜单", w / 2, 10, Graphics.HCENTER | Graphics.TOP);
			// Rows at 50 and 50 + line; lineAt assumes these positions.
			drawMenuLine(g, 0, "继续游戏", 50);
			drawMenuLine(g, 1, "返回主菜单", 50 + line);
		} else {
			g.drawString("属性", w / 2, 4, Graphics.HCENTER | Graphics.TOP);
			int y = 6 + line;
			g.drawString("生命 " + LevelDataLoader.getCellFlag(3, 0, 0) + "/" + LevelDataLoader.getCellFlag(3, 0, 1), 10, y, 0);
			y += line;
			g.drawString("魔法 " + LevelDataLoader.getCellFlag(3, 0, 2) + "/" + LevelDataLoader.getCellFlag(3, 0, 3), 10, y, 0);
			y += line;
			g.drawString("攻击 " + LevelDataLoader.getCellFlag(3, 0, 4) + "  防御 " + LevelDataLoader.getCellFlag(3, 0, 7), 10, y, 0);
			y += line;
			g.drawString("金币 " + inventory.getGold(), 10, y, 0);
			y += line + 4;
			int[] ids = carriedItems();
			if (ids.length == 0) {
				g.drawString("没有道具", 10, y, 0);
			}
			for (int i = 0; i < ids.length; i++) {
				drawMenuLine(g, i, ItemTables.getItemName(ids[i], GameUtil.language) + " x" + inventory.getCount(ids[i]), y + i * line);
			}
		}
		GameCanvas.drawSoftKeys(g, LABEL_CONFIRM, LABEL_BACK, 0xFFFFFF);
		DialogState dialog = canvas.dialogState;
		if (dialog != null && dialog.mode != DialogState.INITIAL_MODE) {
			int h = GameCanvas.screenHeight;
			drawPanel(g, h / 2 - 24, 48);
			g.setColor(0xFFFFFF);
			g.drawString(dialog.text, w / 2, h / 2 - 4, Graphics.HCENTER | Graphics.BASELINE);
			if (dialog.mode == DialogState.MODE_CONFIRM) {
				g.drawString("是(左)  否(右)", w / 2, h / 2 + 14, Graphics.HCENTER | Graphics.BASELINE);
			}
		}
	}

	private void drawMenuLine(Graphics g, int index, String text, int y) {
		g.setColor(index == menuCursor ? 0xFFFF00 : 0xFFFFFF);
		g.drawString(index == menuCursor ? "> " + text : "  " + text, 10, y, 0);
	}

	/** A key in state 4: the open dialog takes it first, then the menu. */
	public void handleKey(int key) {
		DialogState dialog = canvas.dialogState;
		if (dialog != null && dialog.mode != DialogState.INITIAL_MODE) {
			// Cleared only if the key left the same dialog in place. A key may replace it, and
			// then the new dialog stays.
			if (canvas.handleDialogKey(key) || dialog.mode == DialogState.INITIAL_MODE) {
				if (canvas.dialogState == dialog) {
					canvas.dialogState = null;
				}
			}
			return;
		}
		int length = menuLength();
		if (key == 1 || key == 50) {
			// Wraps around: with 3 lines, up from 0 goes to 2. An empty list keeps 0.
			menuCursor = length == 0 ? 0 : (menuCursor + length - 1) % length;
		} else if (key == 6 || key == 56) {
			menuCursor = length == 0 ? 0 : (menuCursor + 1) % length;
		} else if (key == -7) {
			closeMenu();
		} else if (isConfirm(key)) {
			choose();
		}
	}

	/** Menus act on presses; a walk key held when the menu opened is let go here, so the player stops. */
	public void handleKeyRelease(int key) {
		onKeyReleased(key);
	}

	private void choose() {
		if (menuKind == MENU_SYSTEM) {
			if (menuCursor == 0) {
				closeMenu();
			} else {
				canvas.dialogState = new DialogState(this, DialogState.MODE_CONFIRM, "返回主菜单?", DialogState.ACTION_MAIN_MENU);
			}
			return;
		}
		int[] ids = carriedItems();
		if (menuCursor >= ids.length) {
			return;
		}
		if (!useItem(ids[menuCursor])) {
			canvas.dialogState = new DialogState(this, DialogState.MODE_NOTICE, "无法使用", DialogState.ACTION_NONE);
		}
		// Using the last one of an item drops it from the list, so the cursor steps back. Example:
		// 3 items with the cursor on 2 become 2 items with the cursor on 1.
		if (menuCursor >= menuLength() && menuCursor > 0) {
			menuCursor--;
		}
	}

	/** Uses a potion: restores HP or MP up to the maximum and is used up; false when the item is no potion. */
	private boolean useItem(int id) {
		// Only ids 0 to 5 are in the potion tables; ids 0 to 2 restore HP and ids 3 to 5 restore
		// MP.
		if (id >= POTION_HP.length) {
			return false;
		}
		if (POTION_HP[id] > 0) {
			restore(0, 1, POTION_HP[id]);
		} else {
			restore(2, 3, POTION_MP[id]);
		}
		inventory.addItem(id, -1);
		return true;
	}

	private static void restore(int slot, int maxSlot, int amount) {
		int max = LevelDataLoader.getCellFlag(3, 0, maxSlot);
		int value = LevelDataLoader.getCellFlag(3, 0, slot) + amount;
		// Capped at the maximum: HP 80 of 100 plus 50 gives 100. The 9999 potions simply fill it.
		LevelDataLoader.setCellFlag(3, 0, slot, value > max ? max : value);
	}

	/** What a confirmed dialog does (DialogState.confirm). */
	void onDialogConfirmed(int dialogAction) {
		if (dialogAction == DialogState.ACTION_MAIN_MENU) {
			// The menu state is popped before the transition starts.
			closeMenu();
			GameCanvas.beginTransition(GameCanvas.STATE_DIALOG);
		}
	}

	/** Touch in state 4: a press on a menu line moves the cursor there, its release chooses it; corners are soft keys. */
	public void onPointerDownMenu(int x, int y) {
		menuPointer = softKeyAt(x, y);
		int line = lineAt(y);
		if (menuPointer == 0 && line >= 0) {
			menuCursor = line;
			menuPointer = 8;
		}
	}

	public void onPointerUpMenu(int x, int y) {
		int key = menuPointer;
		menuPointer = 0;
		// Also drops a level touch still marked as down, so no release is sent for it later.
		pointerKey = 0;
		// A choice needs the release on the same line as the press; sliding off cancels it.
		if (key == 8 && lineAt(y) != menuCursor) {
			return;
		}
		if (key != 0) {
			handleKey(key);
		}
	}

	private int lineAt(int y) {
		int line = GameCanvas.font.getHeight() + 2;
		// Must match drawState: the item list starts at 6 + 5 * line + 4, after the title and four
		// stat rows. With a line of 14 that is 80.
		int top = menuKind == MENU_SYSTEM ? 50 : 6 + 5 * line + 4;
		int index = (y - top) / line;
		return y >= top && index < menuLength() ? index : -1;
	}

	/** MenuScreen's settings page: music on or off (-6 toggles, -7 goes back). */
	public void paintMusicSettings(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		prepareText(g);
		g.drawString("游戏设置", GameCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
		g.drawString(GameCanvas.musicEnabled ? "音乐：开" : "音乐：关", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
				Graphics.HCENTER | Graphics.BOTTOM);
		GameCanvas.drawSoftKeys(g, LABEL_CHANGE, LABEL_BACK, 0xFFFFFF);
	}
}
