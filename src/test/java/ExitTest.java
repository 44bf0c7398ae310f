/*
 * Opens screen 60 from the main menu, checks that its HUD image is loaded, then leaves by the
 * right soft key and expects no printed exception.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitShowsThePortalScreenAndEndsTheLoop() {
		Emulator.toMainMenu();
		Emulator.choose(5, 60);
		assertNotNull(GameCanvas.hudImage);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor(() -> GameCanvas.exitRequested);
		Emulator.frames(3);
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}
}
