package app.data.tables.items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class ItemTables {
	public static String getItemName(int a0, int a1) {
		// TODO(#0)
		return null;
	}
}
