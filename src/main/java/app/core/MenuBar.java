package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class MenuBar {
	public MenuBar(boolean a0) {
		// TODO(#0)
	}
	public void dispose() {
		// TODO(#0)
	}
	public int getBaseHeight(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getBaseWidth(int a0) {
		// TODO(#0)
		return 0;
	}
	public app.core.MenuBar.Entry getEntry(int a0) {
		// TODO(#0)
		return null;
	}
	public int getFrame(int a0) {
		// TODO(#0)
		return 0;
	}
	public short getHeight(int a0) {
		// TODO(#0)
		return (short) 0;
	}
	public int getId(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getKind(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getLevel(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getMaxHp() {
		// TODO(#0)
		return 0;
	}
	public int getOffsetX(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getOffsetY(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getPadX(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getPadY(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getSubtype(int a0) {
		// TODO(#0)
		return 0;
	}
	public short getType(int a0) {
		// TODO(#0)
		return (short) 0;
	}
	public int getVelocityX(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getVelocityY(int a0) {
		// TODO(#0)
		return 0;
	}
	public short getWidth(int a0) {
		// TODO(#0)
		return (short) 0;
	}
	public int getX(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getY(int a0) {
		// TODO(#0)
		return 0;
	}
	public int indexOf(short a0) {
		// TODO(#0)
		return 0;
	}
	public boolean isAnimating() {
		// TODO(#0)
		return false;
	}
	public boolean isFlagged(int a0) {
		// TODO(#0)
		return false;
	}
	public boolean isLocked(int a0) {
		// TODO(#0)
		return false;
	}
	public boolean isRemoved(int a0) {
		// TODO(#0)
		return false;
	}
	public void moveEntity(int a0, boolean a1) {
		// TODO(#0)
	}
	public void moveTo(int a0, int a1, int a2) {
		// TODO(#0)
	}
	public void moveY(int a0, int a1) {
		// TODO(#0)
	}
	public void onEnter() {
		// TODO(#0)
	}
	public void onExit() {
		// TODO(#0)
	}
	public void onLeave() {
		// TODO(#0)
	}
	public void placeMarkers(app.core.MenuBar a0, int a1) {
		// TODO(#0)
	}
	public void setBonus(int a0) {
		// TODO(#0)
	}
	public void setFlagged(int a0, boolean a1) {
		// TODO(#0)
	}
	public void setFrame(int a0, byte a1) {
		// TODO(#0)
	}
	public void setFrame(int a0, int a1, int a2) {
		// TODO(#0)
	}
	public void setFrozen(boolean a0) {
		// TODO(#0)
	}
	public void setInputEnabled(boolean a0) {
		// TODO(#0)
	}
	public void setLayer(int a0, byte a1) {
		// TODO(#0)
	}
	public void setVelocity(int a0, byte a1, byte a2) {
		// TODO(#0)
	}
	public void setX(int a0, int a1) {
		// TODO(#0)
	}
	public int spawn(int a0, int a1, short a2, byte a3, byte a4, boolean a5, String a6, byte a7, byte a8, byte a9, short a10) {
		// TODO(#0)
		return 0;
	}
	public int spriteCount() {
		// TODO(#0)
		return 0;
	}
	public void unload() {
		// TODO(#0)
	}
	public void updateAnimation(int a0) {
		// TODO(#0)
	}
	public boolean alive;
	public int direction;
	public boolean falling;
	public int formation;
	public int frameIndex;
	public int moveDir;
	public int offset;
	public int pressKey;
	public int speed;
	public static class Entry {
		public int offset;
	}
}
