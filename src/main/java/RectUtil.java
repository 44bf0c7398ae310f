/**
 * Rectangles kept as short[4]: x, y, width, height.
 */
public class RectUtil {

	/** True when the two rectangles share at least one pixel. */
	public static boolean intersects(short[] a, short[] b) {
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
	}
}
