import java.util.Random;

/**
 * The game's one random number source.
 */
public class RandomUtil {

	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	public static int nextInt(int min, int max) {
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}
}
