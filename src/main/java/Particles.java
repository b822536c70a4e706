import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Particles {
	public Particles(int a0, int a1, int a2, int a3, GameCanvas a4) {
		// TODO(#0)
	}
	public void release() {
		// TODO(#0)
	}
	public void reset() {
		// TODO(#0)
	}
}
