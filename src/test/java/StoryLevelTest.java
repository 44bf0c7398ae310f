/*
 * Plays a story level by keys on a running clock: a swap that makes a line, one that does not, the
 * last goal gem, the last level of the story, and the pause. Each test lays a board of two-colour
 * rows, sets the fourth row from the bottom itself, and fails if an exception was printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A story level played by keys: swaps, the goal, the time, the pause. */
public class StoryLevelTest {

	/** Rows of two colours that make no line; row 3 (the fourth from the bottom) is set per test. */
	private static final String PLAIN = "0101010";
	private static final String OTHER = "2323232";

	@Before
	public void inPlay() {
		Play.toLevel();
		GameCanvas.gameTimer.setTime(600000);
	}

	@After
	public void nothingThrown() {
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	private static void boardWithRow3(String row3) {
		// Rows go top first, so row 3 is the string at index ROWS - 1 - 3 = 5.
		Play.board(PLAIN, OTHER, PLAIN, OTHER, PLAIN, row3, OTHER, PLAIN, OTHER);
	}

	@Test
	public void aSwapThatMakesALineClearsItAndTheBoardRefills() {
		boardWithRow3("4414344");
		int cleared = Board.clearedCount;
		int score = GameCanvas.totalPoints;
		// Swapping columns 2 and 3 of 4414344 gives 4441344, with three 4s at the left end.
		Play.swap(3, 2, 3, 3);
		assertTrue(Board.clearedCount >= cleared + 3);
		assertTrue(GameCanvas.totalPoints > score);
		for (int row = 0; row < Board.ROWS; row++) {
			for (int col = 0; col < Board.COLS; col++) {
				assertTrue(Board.cells[row][col] >= 0);
			}
		}
	}

	@Test
	public void aSwapThatMakesNoLineIsUndone() {
		boardWithRow3("4134344");
		int cleared = Board.clearedCount;
		// 4134344 becomes 4314344, and the moved 3 and 1 match nothing in their rows or columns,
		// so the swap is undone and nothing clears.
		Play.swap(3, 1, 3, 2);
		assertEquals(1, Play.typeAt(3, 1));
		assertEquals(3, Play.typeAt(3, 2));
		assertEquals(cleared, Board.clearedCount);
		assertEquals(10, GameCanvas.screenState);
	}

	@Test
	public void collectingTheLastGoalGemWinsTheLevel() {
		int world = GameCanvas.worldIndex;
		int level = GameCanvas.levelIndex;
		Play.winLevel(world, level);
		Emulator.waitForScreen(106);
		// Winning fills the goal count and moves both levelIndex and mapIndex on by one.
		assertEquals(GameCanvas.levelData[world][level][1], Board.goalGemsCollected);
		assertEquals(level + 1, GameCanvas.levelIndex);
		assertEquals(level + 1, GameCanvas.mapIndex);
	}

	@Test
	public void winningTheLastLevelOfTheStoryShowsTheEnding() {
		Play.winLevel(2, 9);
		Emulator.waitForScreen(118);
		Emulator.waitForScreen(119);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitForScreen(7);
		// After ending screens 118 and 119, the story starts over from world 0 with rmsLevel back
		// at 0.
		assertEquals(0, GameCanvas.worldIndex);
		assertEquals(0, GameCanvas.rmsLevel);
	}

	@Test
	public void pauseStopsTheTimeAndContinueGoesOn() {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(11);
		// The remaining time must not change while the pause screen stays up, and must fall again
		// once play goes on.
		long left = GameCanvas.gameTimer.getRemaining();
		Emulator.settle();
		Emulator.frames(5);
		assertEquals(left, GameCanvas.gameTimer.getRemaining());
		Emulator.press(Emulator.FIRE);
		Emulator.waitForScreen(10);
		Emulator.frames(5);
		assertTrue(GameCanvas.gameTimer.getRemaining() < left);
	}
}
