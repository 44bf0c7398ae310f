/**
 * The debug log. Messages print only while enabled is set; failed checks and exceptions always
 * print.
 */
public class Logger {

	public static boolean enabled;

	public static void log(String message) {
		if (enabled) {
			System.out.println(message);
		}
	}

	public static void trace(String message) {
		log(message);
	}

	public static void status(String message) {
		log(message);
	}

	/** Prints message when condition is false. */
	public static void check(boolean condition, String message) {
		if (!condition) {
			System.out.println("check failed: " + message);
		}
	}

	public static void logException(Exception e) {
		e.printStackTrace();
	}
}
