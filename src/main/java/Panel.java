import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class Panel extends app.core.MenuBar {
	public Panel(boolean a0, GameCanvas a1) {
		super(a0);
		// TODO(#0)
	}
}
