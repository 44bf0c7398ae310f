/*
 * Opens each screen of the main menu by keys, checks its state fields, and returns to the main
 * menu, screen 7, by the right soft key. Every test starts from the main menu and fails if an
 * exception was printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The main menu's screens, each reached by keys from the main menu and left by its back key. */
public class MenuTest {

	@Before
	public void mainMenu() {
		Emulator.toMainMenu();
	}

	@After
	public void nothingThrown() {
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	private static void back() {
		Emulator.settle();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(7);
	}

	@Test
	public void theMusicQuestionIsAskedOnceAndAnsweredNo() {
		// The question screen 100 was printed on the way to the menu, and music stays off.
		assertTrue(Emulator.printed().contains("s_gameStatus : 100"));
		assertFalse(GameCanvas.musicOn);
		Emulator.choose(2, 22);
		back();
		// Splitting on the marker gives one piece more than it has occurrences, so a count of
		// exactly one means the question was not asked again on the way back.
		assertEquals(1, Emulator.printed().split("s_gameStatus : 100=").length - 1);
	}

	@Test
	public void helpScrollsDownAndUp() {
		Emulator.choose(1, 6);
		Emulator.settle();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(2, GameCanvas.helpPage);
		Emulator.press(Emulator.UP);
		assertEquals(1, GameCanvas.helpPage);
		back();
	}

	@Test
	public void helpStopsAtItsLastPage() {
		Emulator.choose(1, 6);
		Emulator.settle();
		for (int i = 0; i < GameCanvas.helpLines.length; i++) {
			Emulator.press(Emulator.DOWN);
		}
		// Pressing DOWN once per line must stop at helpLines.length - 7; with 20 lines that is
		// page 13.
		assertEquals(GameCanvas.helpLines.length - 7, GameCanvas.helpPage);
		back();
	}

	@Test
	public void aboutNamesTheGameAndItsVersion() {
		Emulator.choose(2, 22);
		Emulator.frames(2);
		assertEquals("宝石世界", GameCanvas.creditLines[0]);
		assertEquals("版本 75.005", GameCanvas.creditLines[1]);
		back();
	}

	@Test
	public void optionsTurnMusicAndVibrationOnAndOff() {
		Emulator.choose(3, 103);
		Emulator.settle();
		boolean music = GameCanvas.musicOn;
		Emulator.press(Emulator.FIRE);
		assertEquals(!music, GameCanvas.musicOn);
		assertEquals(!music, GameCanvas.gridVisible);
		Emulator.press(Emulator.FIRE);
		assertEquals(music, GameCanvas.musicOn);
		boolean vibration = GameCanvas.vibrationOn;
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertEquals(!vibration, GameCanvas.vibrationOn);
		back();
	}

	@Test
	public void rankingCountsUpToTheTable() {
		GameCanvas.highScores[0] = 30;
		Emulator.choose(4, 97);
		// The ranking counts up to the stored score, so the test waits until the first cell
		// reaches 30.
		Emulator.waitFor(() -> GameCanvas.cellScores[0] == 30);
		back();
	}

	@Test
	public void challengeAsksForActivationFirst() {
		Emulator.choose(0, 104);
		Emulator.choose(1, 202);
		// Entry 1 of screen 104 sets gameMode2 to 1 and shows screen 202, which the right soft key
		// leaves for 104.
		assertEquals(1, GameCanvas.gameMode2);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(104);
		back();
	}
}
