package app.base.data;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Database {
	public static int count() {
		// TODO(#0)
		return 0;
	}
	public static String getAmount(int a0) {
		// TODO(#0)
		return null;
	}
	public static int getKind(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getProgress(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getScriptEnd(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getScriptStart(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getStatus(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getTarget(int a0) {
		// TODO(#0)
		return 0;
	}
	public static int getType(int a0) {
		// TODO(#0)
		return 0;
	}
	public static void markTalked(int a0) {
		// TODO(#0)
	}
	public static void place(int a0, int a1, int a2, int a3) {
		// TODO(#0)
	}
	public static void remove(int a0) {
		// TODO(#0)
	}
	public static String getItemId(int a0) {
		return null;
	}
}
