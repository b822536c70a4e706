/**
 * An item record of /rdataj.bin, the drops of a kind: valueCount triples of signed bytes,
 * values[k * 3 + sub] = (value, chance in %, quantity); triple 0 is gold (value = base amount), the
 * others items (value = item id).
 */
public class Item {
	int valueCount;
	/**
	 * Holds valueCount * 3 entries, read at k * 3 + sub with sub from 0 to 2.
	 */
	int[] values;
}
