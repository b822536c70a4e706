import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class ChatScene {
	public ChatScene(GameCanvas a0) {
		// TODO(#0)
	}
	public void applyAction(int a0) {
		// TODO(#0)
	}
	public void applyLayout(byte a0, int a1) {
		// TODO(#0)
	}
	public void dispatchKey(int a0) {
		// TODO(#0)
	}
	public void dispose() {
		// TODO(#0)
	}
	public void drawNumber(int a0, int a1, int a2, int a3, int a4, int a5, Graphics a6) {
		// TODO(#0)
	}
	public void drawState(Graphics a0) {
		// TODO(#0)
	}
	public void drawTipBar(Graphics a0, byte a1, byte a2) {
		// TODO(#0)
	}
	public void enableMenus() {
		// TODO(#0)
	}
	public int getCount() {
		// TODO(#0)
		return 0;
	}
	public int getEventState() {
		// TODO(#0)
		return 0;
	}
	public int getLimit() {
		// TODO(#0)
		return 0;
	}
	public int getMapId() {
		// TODO(#0)
		return 0;
	}
	public int getPoints() {
		// TODO(#0)
		return 0;
	}
	public int getStat(int a0) {
		// TODO(#0)
		return 0;
	}
	public int getStep() {
		// TODO(#0)
		return 0;
	}
	public int getUnlockLevel() {
		// TODO(#0)
		return 0;
	}
	public void handleKey(int a0) {
		// TODO(#0)
	}
	public void handleKeyRelease(int a0) {
		// TODO(#0)
	}
	public boolean hasCount(int a0) {
		// TODO(#0)
		return false;
	}
	public boolean hasFlag(int a0) {
		// TODO(#0)
		return false;
	}
	public void init() {
		// TODO(#0)
	}
	public boolean isBusy() {
		// TODO(#0)
		return false;
	}
	public boolean isDialogOpen() {
		// TODO(#0)
		return false;
	}
	public int isItemUsable() {
		// TODO(#0)
		return 0;
	}
	public boolean isLocked() {
		// TODO(#0)
		return false;
	}
	public boolean isOver() {
		// TODO(#0)
		return false;
	}
	public boolean isPaused() {
		// TODO(#0)
		return false;
	}
	public boolean isReady() {
		// TODO(#0)
		return false;
	}
	public boolean isSelected() {
		// TODO(#0)
		return false;
	}
	public void loadResources() {
		// TODO(#0)
	}
	public void loadScene() {
		// TODO(#0)
	}
	public void onKeyReleased(int a0) {
		// TODO(#0)
	}
	public void onPause() {
		// TODO(#0)
	}
	public void onPointerDown(int a0, int a1) {
		// TODO(#0)
	}
	public void onPointerDownMenu(int a0, int a1) {
		// TODO(#0)
	}
	public void onPointerUp(int a0, int a1) {
		// TODO(#0)
	}
	public void onPointerUpMenu(int a0, int a1) {
		// TODO(#0)
	}
	public void paintMusicSettings(Graphics a0) {
		// TODO(#0)
	}
	public void prepareText(Graphics a0) {
		// TODO(#0)
	}
	public void release() {
		// TODO(#0)
	}
	public void render(Graphics a0) {
		// TODO(#0)
	}
	public boolean rollChance() {
		// TODO(#0)
		return false;
	}
	public void setBattleMode(boolean a0) {
		// TODO(#0)
	}
	public void setBoss112Defeated(boolean a0) {
		// TODO(#0)
	}
	public void setBoss113Defeated(boolean a0) {
		// TODO(#0)
	}
	public void setBoss114Defeated(boolean a0) {
		// TODO(#0)
	}
	public void setBusy(boolean a0) {
		// TODO(#0)
	}
	public void setCoins(int a0) {
		// TODO(#0)
	}
	public void setControlMode(int a0) {
		// TODO(#0)
	}
	public void setDialogOpen(boolean a0) {
		// TODO(#0)
	}
	public void setDisplayed(boolean a0) {
		// TODO(#0)
	}
	public void setEventState(int a0) {
		// TODO(#0)
	}
	public void setFlag(boolean a0) {
		// TODO(#0)
	}
	public void setFlag(int a0, boolean a1) {
		// TODO(#0)
	}
	public void setLevel2(int a0) {
		// TODO(#0)
	}
	public void setLocked3(boolean a0) {
		// TODO(#0)
	}
	public void setMenuActive(boolean a0) {
		// TODO(#0)
	}
	public void setMissionSaved(boolean a0) {
		// TODO(#0)
	}
	public void setPaused(boolean a0) {
		// TODO(#0)
	}
	public void setPhase(int a0) {
		// TODO(#0)
	}
	public void setReady(boolean a0) {
		// TODO(#0)
	}
	public void setRemaining(int a0) {
		// TODO(#0)
	}
	public void setScriptMode(boolean a0) {
		// TODO(#0)
	}
	public void setSelected(boolean a0) {
		// TODO(#0)
	}
	public void setStat(int a0, int a1) {
		// TODO(#0)
	}
	public void setTick(int a0) {
		// TODO(#0)
	}
	public void setToggle(boolean a0, int a1) {
		// TODO(#0)
	}
	public void setUnitFlag(int a0, boolean a1) {
		// TODO(#0)
	}
	public void setUnlockLevel(int a0) {
		// TODO(#0)
	}
	public void startEvent(int a0) {
		// TODO(#0)
	}
	public void suspend() {
		// TODO(#0)
	}
	public void unloadStage() {
		// TODO(#0)
	}
	public int amount;
	public int armorStat;
	public int[] attackPowers;
	public int bonusHintShown;
	public int bonusStat;
	public int continueAvailable;
	public int[] costs;
	public int cursor;
	public int exitCode;
	public int firstLevel;
	public boolean[] flags;
	public static int flashTimer;
	public int hintTimer;
	public static int ICON_H;
	public static int ICON_W;
	public boolean inputBlocked;
	public Inventory inventory;
	public int[][] kind;
	public int lastState;
	public int[] pendingLevels;
	public int powerHintShown;
	public int powerStat;
	public int rangeHintShown;
	public int rangeStat;
	public int rankHintShown;
	public int rankStat;
	public int reserveStat;
	public int secondLevel;
	public int speedStat;
	public int stanceStat;
	public static int state;
	public static int textStyle;
	public static class Inventory {
		public void addGold(int a0) {
			// TODO(#0)
		}
		public void addItem(int a0, int a1) {
			// TODO(#0)
		}
		public int getGold() {
			// TODO(#0)
			return 0;
		}
		public void setCoins(int a0) {
			// TODO(#0)
		}
	}
	public int getCoins() {
		return 0;
	}
}
