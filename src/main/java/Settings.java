/**
 * Value slots of a layer's cells that the code reads by name.
 */
public class Settings {
	/**
	 * Index of the health value in a cell's value slots.
	 */
	public static int healthSlot = 0;
	public static int loaded = 0;
}
