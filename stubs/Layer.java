import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the operator's splash/portal component that the game was bundled with (outside code
 * that can't be had). It asks at start whether to turn music on, shows the more-games page and the
 * exit pages, and answers MenuScreen as the component did; it has no network.
 * The address it names is string 1 of the portal's data file /portal.dat, which GameCanvas.loadImage
 * reads.
 */
public class Layer {
	private final int width;
	private final int height;
	private final int background;
	private final boolean askMusic;
	private final boolean namesAddress;
	private final String address;
	/** Set once the music question is answered. */
	public boolean finished;
	/** 1 once the player has chosen to quit: the exit page then asks only for the last confirmation. */
	public int pending;

	/**
	 * A component for a screen of the given size; background -1 is black; askMusic false skips the
	 * music question; namesAddress adds the more-games address to the exit page.
	 */
	public Layer(int width, int height, int background, boolean askMusic, boolean namesAddress) {
		this.width = width;
		this.height = height;
		this.background = background < 0 ? 0 : background;
		this.askMusic = askMusic;
		this.namesAddress = namesAddress;
		this.finished = !askMusic;
		GameCanvas.loadImage("/portal.dat");
		this.address = GameCanvas.dataStrings[1];
	}

	/** The music question. */
	public void paint(Graphics g) {
		clear(g);
		g.drawString("是否开启音乐？", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
		softKeys(g, "是", "否");
	}

	/**
	 * Answers the music question: the left soft key, the 5 key or fire turn music on, the right soft key
	 * turns it off; any other key keeps the current choice.
	 */
	public boolean handleKey(int key, int leftSoft, int rightSoft, int okKey, int altOkKey, boolean musicOn) {
		if (finished) {
			return musicOn;
		}
		if (key == leftSoft || key == okKey || key == altOkKey || key == Canvas.FIRE) {
			finished = true;
			return true;
		}
		if (key == rightSoft) {
			finished = true;
			return false;
		}
		return musicOn;
	}

	/** Back to the start: the exit question not asked yet, the music question to be asked again. */
	public void reset() {
		pending = 0;
		finished = !askMusic;
	}

	/** The more-games page. */
	public void drawScene(Graphics g) {
		clear(g);
		g.drawString("更多游戏", width / 2, 10, Graphics.TOP | Graphics.HCENTER);
		g.drawString("请访问：", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(address, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		softKeys(g, "确认", "返回");
	}

	/**
	 * The confirm key of the more-games page. A real portal opens the address in the phone's browser
	 * here; the stand-in has no network, so it opens nothing, and the game quits after this call.
	 */
	public void dispatchKey(int key, int leftSoft, int rightSoft, int okKey, int altOkKey, CMidlet midlet) {
	}

	/** The exit page: the question, or once pending is set the farewell that confirms it. */
	public void drawLayer(Graphics g) {
		clear(g);
		if (pending == 0) {
			g.drawString("是否退出游戏？", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
			softKeys(g, "是", "否");
		} else {
			g.drawString("感谢您的支持", width / 2, height / 2 - 20, Graphics.BOTTOM | Graphics.HCENTER);
			if (namesAddress) {
				g.drawString("更多游戏请访问：", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(address, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
			}
			softKeys(g, "退出", null);
		}
	}

	/** Keys of the exit page: 1 when the player confirms the exit (after pending was set), else 0. */
	public int routeKey(int key, int leftSoft, int rightSoft, int okKey, int altOkKey, CMidlet midlet) {
		if (pending != 0 && (key == leftSoft || key == okKey || key == altOkKey || key == Canvas.FIRE)) {
			return 1;
		}
		return 0;
	}

	private void clear(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
	}

	private void softKeys(Graphics g, String left, String right) {
		g.drawString(left, 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null) {
			g.drawString(right, width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
