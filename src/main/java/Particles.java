import javax.microedition.lcdui.Graphics;

/**
 * Dust over the level: a few flat-color specks that drift down the screen and wrap around. The
 * scene steps them (update) and draws them (paint) each frame of the level.
 */
public class Particles {
	private static final int[] COLORS = { 0xC0C0C0, 0x909090, 0xE0D0A0 };
	private final int maxSpeed;
	private final int count;
	private final int width;
	private final int height;
	private int[] x;
	private int[] y;
	private int[] speed;

	/** maxSpeed: pixels per frame at most; count: number of specks; the area they drift in (the canvas draws them through the scene). */
	public Particles(int maxSpeed, int count, int width, int height, GameCanvas canvas) {
		this.maxSpeed = maxSpeed;
		this.count = count;
		this.width = width;
		this.height = height;
		reset();
	}

	/** Scatters the specks anew (a level is loading). */
	public void reset() {
		x = new int[count];
		y = new int[count];
		speed = new int[count];
		for (int i = 0; i < count; i++) {
			x[i] = GameUtil.approach(0, width);
			y[i] = GameUtil.approach(0, height);
			speed[i] = GameUtil.approach(1, maxSpeed + 1);
		}
	}

	public void update() {
		// Null only after release; the constructor always fills the arrays.
		if (x == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			y[i] += speed[i];
			// Sideways drift of -1, 0 or +1 that changes every 8 pixels of fall while y >= 0. For
			// example, y = 20 gives 20 >> 3 = 2, so +1; y = 8 gives 1, so 0.
			x[i] += (y[i] >> 3) % 3 - 1;
			if (y[i] >= height) {
				// Subtracting keeps the overshoot. A single wrap is enough only while a speed
				// stays below height.
				y[i] -= height;
			}
			if (x[i] < 0) {
				x[i] += width;
			} else if (x[i] >= width) {
				x[i] -= width;
			}
		}
	}

	public void paint(Graphics g) {
		if (x == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			g.setColor(COLORS[i % COLORS.length]);
			g.fillRect(x[i], y[i], 2, 2);
		}
	}

	public void release() {
		x = null;
		y = null;
		speed = null;
	}
}
