import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window, in this JVM, and drives it by keys
 * the way the phone does: through the display's event thread, between two paints.
 */
public class Emulator {

	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	public static final int FIRE = -5;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int POUND = 35;

	/** Everything the game and the emulator print. */
	public static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		System.setOut(new PrintStream(new Tee(System.out, output), true));
		System.setErr(new PrintStream(new Tee(System.err, output), true));
		Headless.main(new String[] { "--appclassloader", "system", "Main" });
		waitFor(() -> Main.canvas != null);
	}

	public static String printed() {
		synchronized (output) {
			return output.toString();
		}
	}

	/** Presses and releases a key between two frames. */
	public static void press(int keyCode) {
		Display.getDisplay(Main.midlet).callSerially(() -> {
			Main.canvas.keyPressed(keyCode);
			Main.canvas.keyReleased(keyCode);
		});
		frames(3);
	}

	/** Runs code on the display's event thread between two frames and waits for it. */
	public static void onEventThread(Runnable code) {
		boolean[] done = new boolean[1];
		Display.getDisplay(Main.midlet).callSerially(() -> {
			code.run();
			done[0] = true;
		});
		waitFor(() -> done[0]);
	}

	/** Waits about n frames of the game's loop. */
	public static void frames(int n) {
		try {
			Thread.sleep(n * 90L);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen " + GameCanvas.screenState);
			}
			frames(1);
		}
	}

	public static void waitForScreen(int screen) {
		waitFor(() -> GameCanvas.screenState == screen);
	}

	/** Waits until the screen's panel has slid in and takes keys. */
	public static void settle() {
		waitFor(() -> GameCanvas.menuIndex == GameCanvas.hudValues.length - 1);
	}

	/** From the first item of a resting menu: down `steps` times, then fire; waits for `screen`. */
	public static void choose(int steps, int screen) {
		settle();
		onEventThread(() -> {
			GameCanvas.mainMenuChoice = 0;
			GameCanvas.modeIndex = 0;
		});
		for (int i = 0; i < steps; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForScreen(screen);
	}

	/** Starts the game if needed, answers the music question with no and waits for the main menu. */
	public static void toMainMenu() {
		start();
		waitFor(() -> GameCanvas.screenState == 100 || GameCanvas.screenState == 7);
		if (GameCanvas.screenState == 100) {
			press(RIGHT_SOFT);
		}
		waitForScreen(7);
		settle();
	}

	private static class Tee extends java.io.OutputStream {
		private final java.io.OutputStream first;
		private final ByteArrayOutputStream second;

		Tee(java.io.OutputStream first, ByteArrayOutputStream second) {
			this.first = first;
			this.second = second;
		}

		public void write(int b) {
			synchronized (second) {
				second.write(b);
			}
			try {
				first.write(b);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
