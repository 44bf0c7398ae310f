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
		// what loading a level does first
		GameCanvas.unloadLevel(false);
	}

	private static void settle() {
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
		assertEquals(6, Board.findMatches());
		assertTrue(GameCanvas.actors[Board.cells[4][2]].hasFlag(Board.FLAG_MARKED));
		assertTrue(GameCanvas.actors[Board.cells[0][6]].hasFlag(Board.FLAG_MARKED));
		assertFalse(GameCanvas.actors[Board.cells[4][3]].hasFlag(Board.FLAG_MARKED));
	}

	@Test
	public void aCellOffTheBoardBreaksALine() {
		Play.board("0303030", "3030303", "0303030", "3030303", "11.1232", "3030303", "0303030", "3030303",
				"0303030");
		assertEquals(0, Board.findMatches());
	}

	@Test
	public void gemsFallPastCellsOffTheBoardAndNewGemsFillTheTop() {
		Play.board("0303030", "3030303", "0303030", "3030303", "4141414", "3030303", "1303030", ".030303",
				"-303030");
		short gem = Board.cells[2][0];
		settle();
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
		GameCanvas.actors[gem].trigger(GameCanvas.actors[gem]);
		assertEquals(cleared + 1, Board.clearedCount);
		assertEquals(1, Board.movesUsed);
		assertEquals(-1, GameCanvas.actors[gem].type);
		settle();
		assertTrue(Board.cells[0][0] >= 0);
	}
}
