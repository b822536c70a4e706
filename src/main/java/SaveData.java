/**
 * Groups game-state values into one mutable object with no behaviour: int arrays of 60, 15, 6, 5
 * and 5 entries, scalar counters, and four public ints starting at 0 to 3 for use as positions.
 */
public class SaveData {
    public int slotIdx = 0;
    public int amountIdx = 1;
    public int countIdx = 2;
    public int kindIdx = 3;
    int[] flags = new int[60];
    int[] itemCounts = new int[15];
    int[] slots = new int[6];
    int[] levels = new int[5];
    int[] stats = new int[5];
    int gold;
    int experience;
    int potions;
    int magicPotions;
    int crystals;
    int growthStones;
    int hitPoints;
    int maxHitPoints;
    int maxMagic;
    int attack;
    int defense;
    int skillLevel;
    int saveSlot;
    int currentScene;
    int lives;
    int score;
    int progress;
    int bonus;
    int checkpoint;
    int playTime;
    int kind;
    int amount;
    int slot;
    int count;

}
