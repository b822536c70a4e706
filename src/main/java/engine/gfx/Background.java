package engine.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Background {
	public Background(int a0, int a1, int a2, boolean a3) {
		// TODO(#0)
	}
	public void apply() {
		// TODO(#0)
	}
	public static void clear() {
		// TODO(#0)
	}
	public void follow(app.core.MenuBar a0, app.core.MenuBar a1, app.core.MenuBar a2) {
		// TODO(#0)
	}
	public static int getMapHeight() {
		// TODO(#0)
		return 0;
	}
	public static int getMapWidth() {
		// TODO(#0)
		return 0;
	}
	public static int getOffsetX() {
		// TODO(#0)
		return 0;
	}
	public static int getOffsetY() {
		// TODO(#0)
		return 0;
	}
	public int getOriginX() {
		// TODO(#0)
		return 0;
	}
	public int getOriginY() {
		// TODO(#0)
		return 0;
	}
	public static byte getTile(int a0, int a1) {
		// TODO(#0)
		return (byte) 0;
	}
	public static void restore() {
		// TODO(#0)
	}
	public static void setActive(boolean a0) {
		// TODO(#0)
	}
	public void setFocus(short a0, byte a1) {
		// TODO(#0)
	}
	public void setOffsetX(int a0) {
		// TODO(#0)
	}
	public void setOffsetY(int a0) {
		// TODO(#0)
	}
	public void setVisible(boolean a0) {
		// TODO(#0)
	}
	public static int toColumn(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int toRow(long a0) {
		// TODO(#0)
		return 0;
	}
	public static void setPosition(int a0, int a1) {
		// TODO(#0)
	}
}
