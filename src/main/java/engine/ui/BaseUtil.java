package engine.ui;

/**
 * Base of GameUtil: the language that item names are shown in (0 = Chinese, the only one shipped).
 */
public class BaseUtil {
	/**
	 * Every value gives the same names, since getItemName does not read the language.
	 */
	public static int language = 0;
}
