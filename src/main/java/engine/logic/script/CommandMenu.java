package engine.logic.script;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class CommandMenu {
	public CommandMenu(engine.logic.script.CommandListener a0, boolean a1, int a2, int a3, int a4) {
		// TODO(#0)
	}
	public void addItem(String a0) {
		// TODO(#0)
	}
	public void clearInput() {
		// TODO(#0)
	}
	public int getCurrentId() {
		// TODO(#0)
		return 0;
	}
	public int getInt(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getLockedType() {
		// TODO(#0)
		return 0;
	}
	public String getString(int a0) {
		// TODO(#0)
		return null;
	}
	public boolean isActive() {
		// TODO(#0)
		return false;
	}
	public boolean isRunning() {
		// TODO(#0)
		return false;
	}
	public void loadHint(String a0) {
		// TODO(#0)
	}
	public void loadText(String a0) {
		// TODO(#0)
	}
	public void loadTitle(String a0) {
		// TODO(#0)
	}
	public void release() {
		// TODO(#0)
	}
	public void reset() {
		// TODO(#0)
	}
	public void setActive(boolean a0) {
		// TODO(#0)
	}
	public void setCurrentId(int a0) {
		// TODO(#0)
	}
	public void start(int a0, int a1) {
		// TODO(#0)
	}
	public Params params;
	public static class Params {
		public int valueAt(int i) {
			return 0;
		}
	}
	public void setEnabled(boolean a0) {
		// TODO(#0)
	}
}
