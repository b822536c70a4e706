/**
 * What the camera follows (focusType is a layer id, focusIndex an entity id or index) and the
 * view's margins, as the script commands set them.
 */
public class GameState {
	/**
	 * Starts on layer 3, the player, so the camera follows the player until a script changes it.
	 */
	public static int focusType = 3;
	public static int focusIndex;
	public static int marginY;
	public static int panelWidth;
	public static int panelHeight;
}
