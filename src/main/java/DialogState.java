import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class DialogState {
	public void cancel() {
		// TODO(#0)
	}
	public void confirm() {
		// TODO(#0)
	}
	public static int INITIAL_MODE;
	public int mode;
	public int returnMode;
}
