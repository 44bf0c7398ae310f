import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The training steps, walked by their keys on the first story level and in tutorial mode. */
public class TrainingTest {

	@Before
	public void mainMenu() {
		Emulator.toMainMenu();
	}

	@After
	public void nothingThrown() {
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	/** The keys the steps wait for, the first step to the last: on, moves, a swap that clears. */
	private static void walkTheSteps() {
		int f = Emulator.FIRE;
		int r = Emulator.RIGHT;
		for (int key : new int[] { f, f, f, r, r, f, r, f, f, f, f, f, f, f, f, f, f }) {
			Emulator.press(key);
		}
	}

	@Test
	public void theFirstStoryLevelTeachesThenStartsItsClock() {
		Play.toScreen(113);
		assertEquals(0, GameCanvas.gameMode2);
		assertFalse(GameCanvas.gameTimer.isRunning());
		walkTheSteps();
		Emulator.waitForScreen(10);
		assertTrue(GameCanvas.gameTimer.isRunning());
		assertTrue(GameCanvas.clock.isRunning());
		Play.leaveToMainMenu();
	}

	@Test
	public void theTutorialCannotBeSkippedAndEndsOnItsOwnScreen() {
		Emulator.choose(0, 104);
		Emulator.choose(2, 9);
		Emulator.waitForScreen(113);
		assertEquals(2, GameCanvas.gameMode2);
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(113, GameCanvas.screenState);
		walkTheSteps();
		Emulator.waitForScreen(115);
		assertTrue(Board.clearedCount >= 3);
		assertEquals("the goal gem in the line", 1, Board.goalGemsCollected);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(7);
	}
}
