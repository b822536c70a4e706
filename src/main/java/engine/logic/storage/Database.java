package engine.logic.storage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Database {
	public static void close(int a0) {
		// TODO(#0)
	}
	public static void open(int a0, byte a1) {
		// TODO(#0)
	}
	public static void save(String a0, int a1) {
		// TODO(#0)
	}
}
