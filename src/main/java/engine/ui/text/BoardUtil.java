package engine.ui.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class BoardUtil {
	public BoardUtil(Font a0, int a1, int a2) {
		// TODO(#0)
	}
	public void clear() {
		// TODO(#0)
	}
	public void close() {
		// TODO(#0)
	}
	public void drawAt(Graphics a0, int a1, int a2) {
		// TODO(#0)
	}
	public void drawText(String a0, int a1, int a2, boolean a3, int a4, int a5) {
		// TODO(#0)
	}
	public int getHeight() {
		// TODO(#0)
		return 0;
	}
	public int getLineHeight() {
		// TODO(#0)
		return 0;
	}
	public int getPage() {
		// TODO(#0)
		return 0;
	}
	public int getPageCount() {
		// TODO(#0)
		return 0;
	}
	public int getWidth() {
		// TODO(#0)
		return 0;
	}
	public boolean isOpen() {
		// TODO(#0)
		return false;
	}
	public boolean isVisible() {
		// TODO(#0)
		return false;
	}
	public void nextPage() {
		// TODO(#0)
	}
	public void prevPage() {
		// TODO(#0)
	}
	public void refresh() {
		// TODO(#0)
	}
	public void reset() {
		// TODO(#0)
	}
	public static void setStyle(int a0) {
		// TODO(#0)
	}
}
