/*
 * Checks the rules of Board on boards laid out by Play.board, whose nine strings each give one
 * row, the last being row 0, with a digit per column, '.' for a cell off the board and '-' for an
 * empty cell, as the assertions on cells show. settle() then runs the game frame by frame until
 * the board rests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of the board, run frame by frame while the game waits in its main menu. */
public class BoardRulesTest {

	@Before
	public void menu() {
		Emulator.toMainMenu();
		// what loading a level does first and last
		GameCanvas.unloadLevel(false);
		GameCanvas.prepareLevel();
	}

	private static void settle() {
		// Each frame moves the gems one step and lets Board.settle collapse, refill and clear;
		// isStill needs every cell filled and idle, and 2000 frames without that fail the test.
		for (int frame = 0; frame < 2000; frame++) {
			GameCanvas.updateActors();
			Board.settle();
			if (Board.isStill()) {
				return;
			}
		}
		throw new AssertionError("the board never came to rest");
	}

	@Test
	public void aLineNeedsThreeGemsOfOneColourInARowOrAColumn() {
		// row 4: three 1s and two 2s; column 6 from the bottom: three 4s
		Play.board("0303030", "3030303", "0303030", "3030303", "1112234", "3030303", "0303034", "3030314",
				"0303024");
		// Six: the 1s in row 4, columns 0 to 2, and the 4s in column 6, rows 0 to 2; the two 2s
		// and the 4 at the end of row 4 make no line.
		assertEquals(6, Board.findMatches());
		assertTrue(GameCanvas.actors[Board.cells[4][2]].hasFlag(Board.FLAG_MARKED));
		assertTrue(GameCanvas.actors[Board.cells[0][6]].hasFlag(Board.FLAG_MARKED));
		assertFalse(GameCanvas.actors[Board.cells[4][3]].hasFlag(Board.FLAG_MARKED));
	}

	@Test
	public void aCellOffTheBoardBreaksALine() {
		Play.board("0303030", "3030303", "0303030", "3030303", "11.1232", "3030303", "0303030", "3030303",
				"0303030");
		// The '.' at column 2 splits the 1s into a pair and a single, and typeAt gives -1 for it,
		// so nothing matches.
		assertEquals(0, Board.findMatches());
	}

	@Test
	public void gemsFallPastCellsOffTheBoardAndNewGemsFillTheTop() {
		Play.board("0303030", "3030303", "0303030", "3030303", "4141414", "3030303", "1303030", ".030303",
				"-303030");
		short gem = Board.cells[2][0];
		settle();
		// The 1 from row 2 skips the off-board cell in row 1 and lands in the empty row 0;
		// collapse spawns a new gem for the top row.
		assertEquals(gem, Board.cells[0][0]);
		assertEquals(-2, Board.cells[1][0]);
		for (int row = 2; row < Board.ROWS; row++) {
			assertTrue(Board.cells[row][0] >= 0);
		}
	}

	@Test
	public void aFallThatMakesALineClearsItAsAChain() {
		Play.board("4030340", "3404034", "0343403", "4030340", "3404034", "0343403", "4030340", "3224034",
				"1112403");
		Board.comboCount = 1;
		assertEquals(3, Board.findMatches());
		Board.clearMarked();
		settle();
		// The 1s of row 0 clear, the 3, 2, 2 of row 1 fall beside the 2 in column 3, and the three
		// 2s make a second line that raises comboCount from 1; 3 + 3 cleared gems, more if the new
		// gems line up.
		assertTrue(Board.comboCount >= 2);
		assertTrue(Board.clearedCount >= 6);
	}

	@Test
	public void aGemIsHitOnceAndAGoalGemCountsOnce() {
		Play.board("0303030", "3030303", "0303030", "3030303", "4141414", "3030303", "0303030", "3030303",
				"5303030");
		int cleared = Board.clearedCount;
		short gem = Board.cells[0][0];
		GameCanvas.removeGem(gem);
		GameCanvas.removeGem(gem);
		// trigger returns at once for a gem whose type is -1 or that is CLEARING, so three hits
		// count once.
		GameCanvas.actors[gem].trigger(GameCanvas.actors[gem]);
		assertEquals(cleared + 1, Board.clearedCount);
		assertEquals(1, Board.goalGemsCollected);
		assertEquals(-1, GameCanvas.actors[gem].type);
		settle();
		assertTrue(Board.cells[0][0] >= 0);
	}

	/** Twelve or more gems of every colour, no line. */
	private static final String[] FIVE_COLOURS = { "3401234", "2340123", "1234012", "0123401", "4012340", "3401234",
			"2340123", "1234012", "0123401" };

	private static boolean hit(int row, int col) {
		return GameCanvas.actors[Board.cells[row][col]].type == -1;
	}

	@Test
	public void theRandomBombClearsACrossAndStaysOnTheBoardAtEveryLevel() {
		Play.board(FIVE_COLOURS);
		GameCanvas.revealAround(0);
		int row = GameCanvas.cursor;
		int col = GameCanvas.posCol;
		// The cursor cell and its four neighbours are hit and a diagonal neighbour is not; the
		// loop at level 3 asserts nothing and fails only by throwing.
		assertTrue(hit(row, col) && hit(row - 1, col) && hit(row + 1, col) && hit(row, col - 1) && hit(row, col + 1));
		assertFalse(hit(row + 1, col + 1));
		for (int i = 0; i < 20; i++) {
			Play.board(FIVE_COLOURS);
			GameCanvas.revealAround(3);
		}
	}

	@Test
	public void theGoalBombClearsGoalGemsUpToTheGoal() {
		Play.board("0303030", "3030303", "0303030", "3030303", "4141414", "3030303", "0303030", "3030303",
				"5363595");
		GameCanvas.updateActors();
		GameCanvas.activateSpecials(0);
		assertEquals(3, Board.goalGemsCollected);
		// Of the four 5s in row 0, those in columns 0, 2 and 4 are hit and the one in column 6 is
		// not.
		assertTrue(hit(0, 0) && hit(0, 2) && hit(0, 4));
		assertFalse(hit(0, 6));
	}

	@Test
	public void theGoalGuardianTurnsGemsIntoGoalGems() {
		Play.board(FIVE_COLOURS);
		GameCanvas.markSpecials(0);
		int special = 0;
		for (int row = 0; row < Board.ROWS; row++) {
			for (int col = 0; col < Board.COLS; col++) {
				Board gem = GameCanvas.actors[Board.cells[row][col]];
				if (gem.special) {
					special++;
					// The special action of its colour is the one gemFrame draws as frame colour *
					// 4 + 1.
					assertEquals(gem.type * 32 + Board.ACTION_SPECIAL, gem.action);
				}
			}
		}
		assertTrue(special >= 1 && special <= 2);
	}
}
