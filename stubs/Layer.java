import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Layer {
	public Layer(int a0, int a1, int a2, boolean a3, boolean a4) {
		// TODO(#0)
	}
	public void dispatchKey(int a0, int a1, int a2, int a3, int a4, CMidlet a5) {
		// TODO(#0)
	}
	public void drawLayer(Graphics a0) {
		// TODO(#0)
	}
	public void drawScene(Graphics a0) {
		// TODO(#0)
	}
	public boolean handleKey(int a0, int a1, int a2, int a3, int a4, boolean a5) {
		// TODO(#0)
		return false;
	}
	public void paint(Graphics a0) {
		// TODO(#0)
	}
	public void reset() {
		// TODO(#0)
	}
	public int routeKey(int a0, int a1, int a2, int a3, int a4, CMidlet a5) {
		// TODO(#0)
		return 0;
	}
	public boolean finished;
	public int pending;
}
