import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Boot {
	public static void load(String a0) {
		// TODO(#0)
	}
	public static byte[] readRecord(byte a0, int a1) {
		// TODO(#0)
		return null;
	}
	public static void setMode(byte a0, boolean a1) {
		// TODO(#0)
	}
}
