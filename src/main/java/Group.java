/**
 * A group record of /rdataj.bin: the data of one kind (type, subtype) of entity.
 */
public class Group {
	int code;
	int type;
	int subtype;
	int variantIndex;
	int itemStart;
	int valueCount;
	int[] values;
}
