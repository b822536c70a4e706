/**
 * An item record of /rdataj.bin: valueCount triples of signed bytes, values[k * 3 + sub].
 */
public class Item {
	int valueCount;
	int[] values;
}
