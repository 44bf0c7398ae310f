/*
 * Starts the game, waits for screen 46 and then screen 90, and expects no printed exception a few
 * frames later.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameStartTest {

	@Test
	public void theLogoHandsOverToTheLoader() {
		Emulator.start();
		Emulator.waitForScreen(46);
		Emulator.waitForScreen(90);
		Emulator.frames(5);
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}
}
