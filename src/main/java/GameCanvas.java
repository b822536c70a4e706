/*
 * Runs the game as a full-screen canvas with its own frame loop, and a static state byte decides
 * what each frame plays, paints and does with keys and pointers. The constructor measures the
 * screen, builds the shared layers and starts a transition into the dialog state. beginTransition
 * switches to the loading state, and then updateTransition takes one step per frame: it stops
 * music, closes the old state, opens the new one, fills the progress bar and switches over.
 * Entering the game builds the camera once and reloads the scene after that. The class also plays
 * MIDI music, shakes the screen, draws soft-key labels and reads a packed data file of strings and
 * an image.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import engine.ui.text.BoardUtil;
import engine.gfx.Background;
import engine.gfx.Effects;
import app.core.MenuBar;
import engine.gfx.ResourceLoader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable {
	private Thread thread;
	static boolean running;

	/**
	 * Minimum milliseconds per frame; at 70 the loop runs at no more than about 14 frames per
	 * second.
	 */
	private byte frameDelay = 70;

	private static long fpsWindowStart;
	private static long frameStartTime;
	/**
	 * Frames counted in the current one-second window; lastFps keeps the count of the window
	 * before.
	 */
	private static byte frameCount;
	private static byte lastFps;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static byte state;
	/**
	 * The state before a pause, which a key or pointer press in the paused state goes back to.
	 */
	public static byte savedState;
	private static final byte STATE_PAUSED = 0;
	private static final byte STATE_LOADING = 1;
	public static final byte STATE_DIALOG = 2;
	public static final byte STATE_GAME = 3;
	public static final byte STATE_SETTINGS = 4;
	private static byte transitionStep;
	private static byte previousState;
	private static byte targetState;
	private static byte progress;
	/**
	 * The loading bar fills from progress 0 to progressMax.
	 */
	private static byte progressMax = 50;
	public static byte tileSize = 16;
	public static Font font;
	private static boolean firstRun = true;
	/**
	 * True between hideNotify and showNotify, so that input cannot resume a paused game while the
	 * canvas is hidden.
	 */
	private boolean inactive = false;
	public static final byte ACTION_CONFIRM = 0;
	/**
	 * ACTION_CONFIRM and ACTION_CONFIRM_ALT share 0 and pick labels[0]; the codes up to 6 index
	 * labels, and NO_ACTION (-1) draws nothing.
	 */
	public static final byte ACTION_CONFIRM_ALT = 0;
	public static final byte ACTION_BACK = 1;
	public static final byte ACTION_YES = 2;
	public static final byte ACTION_NO = 3;
	public static final byte ACTION_SKIP = 4;
	public static final byte ACTION_QUIT = 5;
	public static final byte ACTION_CHANGE = 6;
	public static final byte ACTION_NONE_CODE = 6;
	public static final byte NO_ACTION = -1;
	private static String[] labels;
	private static Image bgImage = null;
	public static Random random;
	public static BoardUtil renderer;
	public KeyHandler session;
	public Layer portal;
	public MenuScreen dialog;
	public CMidlet midlet;
	public ChatScene game;
	public GameScreen board;
	public MenuBar toolbar;
	public Panel panel;
	public UnitAi units;
	public GameLogic effects;
	public Camera camera;
	public Particles particles;
	private boolean shaking;
	private byte shakeIndex;
	/**
	 * shakeCycles counts full passes through the shake offsets, and shaking ends once it passes
	 * shakeDuration.
	 */
	private byte shakeCycles;
	private byte shakeDuration;
	public SaveData input;
	public DialogState dialogState;
	public boolean showMoreGames;
	public Image pauseImage;
	public String message;
	public String pendingText;
	public int scrollX;
	public int scrollY;
	public int selection;
	public static boolean paused;
	public static String statusText = "";
	public static int tickCounter;
	public static int screenMode = DialogState.INITIAL_MODE;
	private byte savedPlayState;
	private boolean transitionDone;
	public static int tileOffsetX;
	public static int tileOffsetY;
	public static int panelX;
	public static int panelY;
	public static int layoutVariant;
	public int lineHeight;
	Graphics graphics;
	public static boolean musicEnabled;
	public static Player player;
	private static boolean musicPlaying;
	/** Set while playMusic retries once after the busy-device error. */
	private static boolean musicRetrying;
	public static byte volume;
	public static String musicFile;
	public static String[] dataStrings;
	public static byte[] dataHeader;

	public GameCanvas(CMidlet midlet) {
		this.shaking = false;
		this.shakeIndex = 0;
		this.shakeCycles = 0;
		this.shakeDuration = 0;
		this.showMoreGames = true;
		this.pendingText = "";
		this.scrollX = 0;
		this.scrollY = 0;
		this.selection = 0;
		this.savedPlayState = 0;
		this.transitionDone = false;
		this.lineHeight = 0;
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		tileOffsetX = 0;
		tileOffsetY = 0;
		// The panel is 176 by 220 pixels centred on the screen, so a 176x220 screen gives panelX 0
		// and panelY 0.
		panelX = screenWidth / 2 - 88;
		panelY = screenHeight / 2 - 110;
		if (screenWidth == 176) {
			layoutVariant = 1;
		}
		random = new Random();
		renderer = new BoardUtil(font, 0, 0);
		BoardUtil.setStyle(ChatScene.textStyle);
		// The screen size and statics must be set before buildUi, because the layers are built
		// with screenWidth and screenHeight.
		this.lineHeight = renderer.getLineHeight() + 2;
		this.session = new KeyHandler(this);
		buildUi();
		beginTransition(STATE_DIALOG);
	}

	private void buildUi() {
		ResourceLoader.loadPalette("pt.plte");
		Effects.init(30, 15);
		// Each tickProgress repaints the loading bar during the long setup.
		tickProgress();
		portal = new Layer(screenWidth, screenHeight, -1, true, true);
		particles = new Particles(4, 20, screenWidth, screenHeight, this);
		panel = new Panel(true, this);
		tickProgress();
		units = new UnitAi(true, this);
		tickProgress();
		toolbar = new MenuBar(false);
		tickProgress();
		effects = new GameLogic(true, this);
		tickProgress();
		panel.setLayer(30, (byte) 0);
		tickProgress();
		units.setLayer(30, (byte) 1);
		tickProgress();
		toolbar.setLayer(30, (byte) 2);
		tickProgress();
		effects.setLayer(100, (byte) 4);
		tickProgress();
		board = new GameScreen(this);
		tickProgress();
		game = new ChatScene(this);
		// The background is cleared before the boot data and stores are loaded, and game.init
		// comes last because it uses them.
		Background.clear();
		Boot.load("zt");
		Boot.openStores((byte) 3, true);
		game.init();
	}

	public void release() {
		game.dispose();
		board.dispose();
		toolbar.dispose();
		panel.dispose();
		units.dispose();
		effects.dispose();
		// The camera exists only after the game has been entered once.
		if (camera != null) {
			camera.detach();
		}
		particles.release();
		Background.restore();
		board = null;
		toolbar = null;
		panel = null;
		units = null;
		effects = null;
		particles = null;
		camera = null;
		bgImage = null;
		game.release();
		Effects.release();
	}

	synchronized void startThread() {
		// Only the first call starts a thread; stopThread just clears running, so run leaves its
		// loop after the frame in progress.
		if (this.thread == null) {
			running = true;
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public void stopThread() {
		running = false;
	}

	protected void hideNotify() {
		// Hiding during the settings state leaves everything as it is.
		if (state == STATE_SETTINGS) {
			return;
		}
		// Repeated hides keep the state from before the first one, not STATE_PAUSED.
		if (state != STATE_PAUSED) {
			savedState = state;
		}
		if (state == STATE_GAME) {
			game.suspend();
		}
		state = STATE_PAUSED;
		this.inactive = true;
	}

	protected void showNotify() {
		this.inactive = false;
	}

	public void run() {
		fpsWindowStart = System.currentTimeMillis();
		while (running) {
			frameStartTime = System.currentTimeMillis();
			// Music is started each frame in the dialog and game states; playMusic does nothing
			// while it is already playing, and the other states stop it.
			switch (state) {
				case 0:
					stopMusic();
					break;
				case 1:
					updateTransition();
					stopMusic();
					break;
				case 2:
					playMusic((byte) -1);
					break;
				case 3:
					playMusic((byte) -1);
					break;
				case 4:
					stopMusic();
					break;
			}
			repaint();
			// serviceRepaints makes paint finish before the frame delay begins.
			serviceRepaints();
			// busy-wait until the frame delay has passed
			while (System.currentTimeMillis() - frameStartTime < this.frameDelay) {
				Thread.yield();
			}
			// At 14 frames per second, lastFps becomes the number of frames counted before the
			// second ran out.
			if (System.currentTimeMillis() - fpsWindowStart >= 1000L) {
				lastFps = frameCount;
				frameCount = 0;
				fpsWindowStart = System.currentTimeMillis();
			} else {
				frameCount++;
			}
		}
	}

	public static void beginTransition(byte next) {
		previousState = state;
		targetState = next;
		transitionStep = 0;
		progress = 0;
		state = STATE_LOADING;
		// This only records the change; the actual close and open happen over the next frames in
		// updateTransition.
		renderer.reset();
	}

	public void openState(byte id) {
		switch (id) {
			case STATE_DIALOG:
				// The menu screen is reused if it exists and is attached again each time.
				if (this.dialog == null) {
					this.dialog = new MenuScreen();
				}
				this.dialog.attach(this, this.midlet, this.portal);
				break;
			case STATE_GAME:
				startupStep();
				break;
		}
	}

	public void closeState(byte id) {
		switch (id) {
			case STATE_DIALOG:
				// Closing the dialog state needs the dialog that openState made, and dropping it
				// makes the next open build a fresh one.
				this.dialog.release();
				this.dialog = null;
				break;
			case STATE_GAME:
				finishState();
				break;
		}
	}

	public void tickProgress() {
		// tickProgress stops at 45 of 50, leaving the rest of the bar to updateTransition.
		if (progress < progressMax - 5) {
			progress++;
			repaint();
			serviceRepaints();
		}
	}

	// one step per frame: stop music, close old state, open new state, fill the bar, switch
	private void updateTransition() {
		if (transitionStep == 0) {
			stopMusic();
			transitionStep = 1;
		} else if (transitionStep == 1) {
			closeState(previousState);
			System.gc();
			transitionStep = 2;
		} else if (transitionStep == 2) {
			openState(targetState);
			System.gc();
			transitionStep = 3;
		} else if (transitionStep == 3) {
			// With progressMax 50 the bar gains 5 here and 1 more below, so 6 per frame.
			progress += progressMax / 10;
			if (progress >= progressMax) {
				transitionStep = 4;
			}
		} else if (progress >= progressMax && transitionStep == 4) {
			// The switch is made only in step 4, one frame after the bar is full.
			state = targetState;
			transitionDone = true;
		}
		progress++;
		if (progress > progressMax) {
			progress = progressMax;
		}
	}

	private void startupStep() {
		if (firstRun) {
			initGame();
		} else {
			startScene();
		}
	}

	private void finishState() {
		// Leaving the game for the dialog unloads everything; re-entering the game only ends the
		// current stage.
		if (targetState == STATE_DIALOG) {
			unloadGame();
		} else if (targetState == STATE_GAME) {
			endGame();
		}
	}

	/**
	 * Runs only on the first game entry; unloadGame sets firstRun again so the next entry rebuilds
	 * the camera and resources.
	 */
	private void initGame() {
		firstRun = false;
		tickProgress();
		// The camera is made before the scene, since scene loading may reach it through the
		// canvas.
		camera = new Camera(screenWidth, screenHeight, tileSize, false, this);
		tickProgress();
		Background.setActive(false);
		tickProgress();
		game.loadResources();
		tickProgress();
		this.board.onEnter();
		tickProgress();
		this.units.onEnter();
		tickProgress();
		this.panel.onEnter();
		tickProgress();
		this.effects.onEnter();
		tickProgress();
		startScene();
		tickProgress();
	}

	private void unloadGame() {
		// firstRun is set again so the next entry runs initGame.
		firstRun = true;
		resetInput();
		tickProgress();
		this.panel.unload();
		tickProgress();
		this.units.unload();
		tickProgress();
		this.toolbar.unload();
		tickProgress();
		this.board.unload();
		tickProgress();
		this.effects.unload();
		tickProgress();
		this.units.onExit();
		tickProgress();
		this.board.onExit();
		tickProgress();
		this.panel.onExit();
		tickProgress();
		this.effects.onExit();
		tickProgress();
		game.unloadStage();
		tickProgress();
		// The camera object stays referenced but detached, and initGame replaces it.
		camera.detach();
		tickProgress();
		Effects.reset(true);
		tickProgress();
	}

	private void startScene() {
		particles.reset();
		tickProgress();
		resetInput();
		tickProgress();
		// The scene state goes back to 0 before the scene is loaded.
		game.state = 0;
		tickProgress();
		game.loadScene();
		tickProgress();
	}

	private void endGame() {
		this.panel.unload();
		tickProgress();
		this.units.unload();
		tickProgress();
		this.toolbar.unload();
		tickProgress();
		this.effects.unload();
		tickProgress();
		game.onPause();
		tickProgress();
	}

	/**
	 * Clears held keys and the state of each layer, and stops any shake, so nothing carries over
	 * into the next scene.
	 */
	private void resetInput() {
		session.menu.clearInput();
		session.reset();
		board.onLeave();
		units.onLeave();
		effects.onLeave();
		panel.onLeave();
		this.shaking = false;
		this.shakeIndex = 0;
		this.shakeCycles = 0;
		this.shakeDuration = 0;
		if (this.pauseImage != null) {
			this.pauseImage = null;
		}
	}

	protected void paint(Graphics graphics) {
		this.graphics = graphics;
		graphics.setFont(font);
		graphics.translate(0, 0);
		graphics.setColor(0);
		// The frame starts black, so each state draws on a clean screen.
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
			case 0:
				drawPaused(graphics);
				break;
			case 1:
				// Until a transition has finished once, loading frames draw nothing beyond the
				// black fill.
				if (!transitionDone) {
					return;
				}
				game.drawTipBar(graphics, progress, progressMax);
				break;
			case 2:
				dialog.paintState(graphics);
				break;
			case 3:
				game.render(graphics);
				break;
			case 4:
				game.drawState(graphics);
				break;
		}
	}

	private void drawPaused(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		// Anchor 17 is HCENTER|TOP and 16777215 is white.
		graphics.drawString("暂停", screenWidth / 2, (screenHeight / 2) - 10, 17);
		drawSoftKeys(graphics, ACTION_CONFIRM_ALT, NO_ACTION, 16777215);
	}

	protected void keyPressed(int key) {
		int mapped = mapKey(key);
		switch (state) {
			case 0:
				if (!this.inactive) {
					state = savedState;
				}
				break;
			case 2:
				dialog.handleKey(mapped);
				break;
			case 3:
				// Keys are ignored until ChatScene.flashTimer reaches 8.
				if (8 > ChatScene.flashTimer) {
					return;
				}
				// A key press while the player's notice is shown only closes the notice and brings the menus
				// back; it is not passed to the game.
				if (true == board.isVisible()) {
					game.setMenuActive(false);
					board.setVisible(false);
					board.setDone(false);
					game.setBusy(false);
					game.enableMenus();
					break;
				} else {
					game.dispatchKey(mapped);
				}
				break;
			case 4:
				game.handleKey(mapped);
				break;
		}
	}

	protected void keyReleased(int key) {
		int mapped = mapKey(key);
		switch (state) {
			case 2:
				dialog.onKeyReleased(mapped);
				break;
			case 3:
				game.onKeyReleased(mapped);
				break;
			case 4:
				game.handleKeyRelease(mapped);
				break;
		}
	}

	// digits, '#', '*' and the soft keys pass through; everything else becomes a game action
	public int mapKey(int key) {
		if (key != 48 && key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55
				&& key != 56 && key != 57 && key != 35 && key != 42 && key != -6 && key != -7) {
			// The soft keys -6 and -7 stay raw because handleDialogKey compares them directly,
			// while other keys become Canvas action codes such as FIRE (8).
			return getGameAction(key);
		}
		return key;
	}

	protected void pointerPressed(int px, int py) {
		switch (state) {
			case 0:
				if (!this.inactive) {
					state = savedState;
				}
				break;
			case 3:
				game.onPointerDown(px, py);
				break;
			case 4:
				game.onPointerDownMenu(px, py);
				break;
		}
	}

	protected void pointerReleased(int px, int py) {
		switch (state) {
			case 3:
				game.onPointerUp(px, py);
				break;
			case 4:
				game.onPointerUpMenu(px, py);
				break;
		}
	}

	public void applyShake(Graphics graphics) {
		if (!this.shaking) {
			return;
		}
		int[][] offsets = { { -2, 0 }, { 0, -3 }, { 2, 0 }, { 0, 3 }, { -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 } };
		// The shake moves the frame by one offset per call, so a duration of 2 runs three passes
		// of 8, which is 24 frames.
		graphics.translate(0 + offsets[this.shakeIndex][0], 0 + offsets[this.shakeIndex][1]);
		this.shakeIndex++;
		if (this.shakeIndex > offsets.length - 1) {
			this.shakeCycles++;
			this.shakeIndex = 0;
			if (this.shakeCycles > this.shakeDuration) {
				this.shakeCycles = 0;
				this.shaking = false;
			}
		}
	}

	public void startShake(int duration) {
		// A shake in progress is not restarted or lengthened.
		if (this.shaking) {
			return;
		}
		this.shaking = true;
		this.shakeIndex = 0;
		this.shakeDuration = (byte) duration;
		this.shakeCycles = 0;
	}

	public static void drawSoftKeys(Graphics graphics, byte left, byte right, int color) {
		// NO_ACTION (-1) leaves that side empty; other codes index labels.
		if (left != -1) {
			drawSoftKey(graphics, labels[left], true, color);
		}
		if (right != -1) {
			drawSoftKey(graphics, labels[right], false, color);
		}
	}

	private static void drawSoftKey(Graphics graphics, String label, boolean left, int color) {
		graphics.setColor(color);
		if (left) {
			// Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, keeping the labels 5 pixels from
			// the bottom corners.
			graphics.drawString(label, 5, screenHeight - 5, 36);
		} else {
			graphics.drawString(label, screenWidth - 5, screenHeight - 5, 40);
		}
	}

	private static void clipSoftKey(Graphics graphics, byte key, boolean left) {
		int x = 0;
		int y = screenHeight - 12;
		if (left && key != 2 && key != 3) {
			graphics.setClip(x, y, 24, 12);
		}
	}

	public static void setVolume(int level) {
		// Needs a created player; levels 0 to 4 map to volume 0 to 40, and other values are stored
		// but leave the level as it was.
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		volume = (byte) level;
		switch (volume) {
			case 0: {
				control.setLevel(0);
				break;
			}
			case 1: {
				control.setLevel(10);
				break;
			}
			case 2: {
				control.setLevel(20);
				break;
			}
			case 3: {
				control.setLevel(30);
				break;
			}
			case 4: {
				control.setLevel(40);
				break;
			}
		}
	}

	public static void playMusic(byte loops) {
		// With loops -1, setLoopCount repeats without end; musicPlaying is set only after start
		// succeeds.
		if (musicEnabled && !musicPlaying) {
			InputStream stream = null;
			try {
				String path = "/mid/" + musicFile;
				stream = GameCanvas.class.getResourceAsStream(path);
				player = Manager.createPlayer(stream, "audio/midi");
				player.setLoopCount(loops);
				player.prefetch();
				setVolume(volume);
				player.start();
				musicPlaying = true;
			} catch (Exception e) {
				System.out.println("Open mid Err " + e + " FileName:" + musicFile);
				// the player and stream opened here are closed, so the next frame's call starts afresh
				if (player != null) {
					player.close();
				}
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException closeError) {
				}
				// the device was still busy: with the player closed above, retry once
				if (e.toString().equals("javax.microedition.media.MediaException: -18") && !musicRetrying) {
					musicRetrying = true;
					// musicRetrying limits this recursion to one nested attempt.
					playMusic(loops);
					musicRetrying = false;
				}
			}
		} else if (!musicEnabled && musicPlaying) {
			stopMusic();
		}
	}

	public static void stopMusic() {
		try {
			// musicPlaying stays true if closing throws, so the next call tries to close again.
			if (musicPlaying) {
				player.realize();
				player.close();
				musicPlaying = false;
			}
		} catch (Exception e) {
			System.out.println("Close Mid Err " + e);
		}
	}

	// layout: two header bytes, nine length-prefixed UTF-8 strings, then a length-prefixed image
	public static Image loadImage(String path) {
		Image image = null;
		byte[] lenBuf = null;
		byte[] data;
		int count = 9;
		// Each call replaces dataStrings and dataHeader; on failure the method returns null and
		// they may be only partly filled.
		dataStrings = new String[count];
		dataHeader = new byte[2];
		try {
			// Object's class finds no resource of the game on a Java 9+ host; the game's own class does.
			InputStream resourceAsStream = GameCanvas.class.getResourceAsStream(path);
			byte[] buf = new byte[1];
			resourceAsStream.read(buf);
			dataHeader[0] = buf[0];
			resourceAsStream.read(buf);
			dataHeader[1] = buf[0];
			for (int index = 0; index < count; index++) {
				lenBuf = new byte[2];
				resourceAsStream.read(lenBuf);
				// Each string's length comes first as a little-endian short.
				data = new byte[readShort(lenBuf)];
				resourceAsStream.read(data);
				dataStrings[index] = readUtf8(data);
				System.out.println("data=" + dataStrings[index]);
			}
			lenBuf = new byte[2];
			resourceAsStream.read(lenBuf);
			short len = readShort(lenBuf);
			// A zero length means the file has no image, and null is returned.
			if (len != 0) {
				data = new byte[len];
				resourceAsStream.read(data);
				image = Image.createImage(data, 0, data.length);
			}
			resourceAsStream.close();
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadData:" + e.toString());
			e.printStackTrace();
		}
		return image;
	}

	// little-endian 16-bit value
	public static short readShort(byte[] buf) {
		// Bytes 0x34 and 0x12 give 0x1234 (4660); lengths of 0x8000 and above come out negative.
		return (short) ((buf[0] & 0xff) | ((buf[1] & 0xff) << 8));
	}

	public static String readUtf8(byte[] buf) {
		String text = "";
		try {
			// Surrounding whitespace is trimmed, and a decoding failure returns an empty string.
			text = new String(buf, "UTF-8").trim();
		} catch (Exception e) {
			System.out.println("getString:" + e.toString());
		}
		return text;
	}

	public void pushState() {
		// Only one level is saved, so a second push before a pop loses the first saved state.
		savedPlayState = state;
		state = STATE_SETTINGS;
	}

	public void popState() {
		state = savedPlayState;
	}

	public boolean handleDialogKey(int key) {
		// Returns true for the right soft key in mode 1, after a cancel in confirm mode, and for
		// left soft, FIRE (8) or '5' (53) in notice mode; every other case returns false.
		switch (dialogState.mode) {
			case 1:
				if (key == -6) {
					dialogState.mode = dialogState.returnMode;
				} else if (key == -7) {
					return true;
				}
				break;
			case DialogState.MODE_CONFIRM:
				if (key == -6 || key == 8 || key == 53) {
					dialogState.confirm();
				} else if (key == -7) {
					dialogState.cancel();
					return true;
				}
				break;
			case DialogState.MODE_NOTICE:
				if (key == -6 || key == 8 || key == 53) {
					return true;
				}
				break;
		}
		return false;
	}

	static {
		// Face 0, style 0 and size 8 are the system face, plain style and small size; labels are
		// ordered to match the ACTION codes, and volume 4 starts music at level 40.
		GameCanvas.font = Font.getFont(0, 0, 8);
		GameCanvas.labels = new String[] { "确认", "返回", "是", "否", "跳过", "退出", "变更" };
		GameCanvas.player = null;
		GameCanvas.volume = 4;
		GameCanvas.musicFile = "bg.mid";
	}
}
