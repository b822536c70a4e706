/**
 * A row of the variant table of /rdataj.bin: per target state (column), groupIds = the animation
 * (MenuBar's animation table) and states = the facing rule LevelDataLoader.updateCellState applies
 * (0: frame + 1 / + 2 by facing, 1: keep the mirror flag on facings 0 and 1, 2: one frame, mirrored on
 * facing 2 = left).
 */
public class Variant {
	int[] groupIds;
	/**
	 * Parallel to groupIds: the same column gives that state's facing rule, 0, 1 or 2.
	 */
	int[] states;
}
