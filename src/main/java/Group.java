/**
 * A group record of /rdataj.bin: the data of one kind (type, subtype) of entity: its row of the
 * variant table, its drop record (itemStart) and the values copied into its cells
 * (tools/make_rdataj.py lists them).
 */
public class Group {
	int code;
	int type;
	int subtype;
	/**
	 * A row index into the variant table; itemStart picks the drop record.
	 */
	int variantIndex;
	int itemStart;
	int valueCount;
	int[] values;
}
