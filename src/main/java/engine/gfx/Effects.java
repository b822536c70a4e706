package engine.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Effects {
	public static void init(int a0, int a1) {
		// TODO(#0)
	}
	public static void release() {
		// TODO(#0)
	}
	public static void reset(boolean a0) {
		// TODO(#0)
	}
}
