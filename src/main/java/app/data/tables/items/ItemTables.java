package app.data.tables.items;

/**
 * Names of the inventory items, by the ids that KeyHandler.applyItemEffect and GameLogic.dropLoot add:
 * 0..2 healing potions (effects 31..33), 3..5 mana potions (41..43), 6 (effect 5), 7..9 the stones
 * that raise stats 1..3 (effects 21..23), 10 and 11 (effects 6 and 7, one at a time).
 */
public class ItemTables {
	/**
	 * The index is the item id, so the order must follow the ids in the class comment.
	 */
	private static final String[] NAMES = { "小血瓶", "中血瓶", "大血瓶", "小魔瓶", "中魔瓶", "大魔瓶", "复活石", "成长石",
			"炼金石", "战魂石", "钥匙", "地图" };

	/** The item's name; only language 0 (Chinese) is shipped, so every language gets it. */
	public static String getItemName(int id, int language) {
		// language is not read; an id outside 0..11 throws ArrayIndexOutOfBoundsException.
		return NAMES[id];
	}
}
