package engine.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class ResourceLoader {
	public static void loadPalette(String a0) {
		// TODO(#0)
	}
}
