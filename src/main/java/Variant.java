/**
 * A row of the variant table of /rdataj.bin: for each target state, the animation (groupIds) and
 * how facing picks its frame (states).
 */
public class Variant {
	int[] groupIds;
	int[] states;
}
