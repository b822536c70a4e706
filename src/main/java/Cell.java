/**
 * One entity's data in a LevelDataLoader layer: slots[0] state, slots[1] mode (facing), slots[3]
 * group index; values are the per-entity copy of the group's values (HP, MP, attack ...).
 */
public class Cell {
	/**
	 * Four slots, indices 0..3.
	 */
	int[] slots = new int[4];
	int valueCount;
	int[] values;
}
