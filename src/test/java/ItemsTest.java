/*
 * Drives the item keys in a running level and the points of upgrade screen 106. The tests check
 * the gems each item clears, the time it freezes or adds, and the counts and points it uses up.
 * Each test starts a level by keys, lays a fixed board and reads the game's static fields
 * directly, and fails if an exception was printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The items and guardians in play, and the points of the upgrade screen (106) they come from. */
public class ItemsTest {

	/**
	 * Alternating 0/3 rows with a 4/1 row in the middle, so no three like gems touch in any row or
	 * column.
	 */
	private static final String[] BOARD = { "0303030", "3030303", "0303030", "3030303", "4141414", "3030303",
			"0303030", "3030303", "0303030" };

	/** Twelve or more gems of every colour, no line. */
	private static final String[] FIVE_COLOURS = { "3401234", "2340123", "1234012", "0123401", "4012340", "3401234",
			"2340123", "1234012", "0123401" };

	@After
	public void nothingThrown() {
		assertFalse(Emulator.printed(), Emulator.printed().contains("Exception"));
	}

	private static void level() {
		Play.toLevel();
		// Gives a long clock, so that time cannot end the level while a test waits.
		GameCanvas.gameTimer.setTime(600000);
		Play.board(BOARD);
	}

	private static void openItem(int item) {
		// Slot 4 + item of the current level's data gates each item: 0 opens it, and -1 locks it,
		// as the locked-item test shows.
		GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + item] = 0;
	}

	@Test
	public void theBombClearsTheGemsAroundTheCursorTwiceALevel() {
		level();
		int cleared = Board.clearedCount;
		Emulator.press(Emulator.POUND);
		Emulator.waitFor(() -> Board.isStill());
		// At least the nine gems of the 3x3 block around the cursor, and more if the refill makes
		// lines.
		assertTrue(Board.clearedCount >= cleared + 9);
		assertEquals(1, GameCanvas.bombCount);
		// Two bombs a level: the first press left one, this press uses it, and the next press
		// finds none, so the count stays at zero.
		Emulator.press(Emulator.POUND);
		Emulator.press(Emulator.POUND);
		assertEquals(0, GameCanvas.bombCount);
	}

	@Test
	public void timeStandsStillForTheUpgradedTime() {
		level();
		openItem(0);
		GameCanvas.timeToolLevel = 0;
		Emulator.press('1');
		assertTrue(GameCanvas.timeFrozen);
		long left = GameCanvas.gameTimer.getRemaining();
		Emulator.frames(20);
		assertEquals(left, GameCanvas.gameTimer.getRemaining());
		Emulator.waitFor(() -> !GameCanvas.timeFrozen);
		Emulator.frames(5);
		assertTrue(GameCanvas.gameTimer.getRemaining() < left);
		Emulator.press('1');
		assertFalse("once a level", GameCanvas.timeFrozen);
	}

	@Test
	public void aLockedItemCannotBeUsed() {
		level();
		GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4] = -1;
		Emulator.press('1');
		assertFalse(GameCanvas.timeFrozen);
	}

	@Test
	public void theArrowBombClearsTheCursorsRow() {
		level();
		openItem(1);
		GameCanvas.arrowBombLevel = 1;
		int cleared = Board.clearedCount;
		Emulator.press('3');
		Emulator.waitFor(() -> Board.isStill());
		assertTrue(Board.clearedCount >= cleared + Board.COLS);
	}

	@Test
	public void theHintShowsForTheUpgradedTime() {
		level();
		openItem(2);
		GameCanvas.showHintLevel = 0;
		// a cell off the board in the middle, next to gems that the hint's scan compares
		Play.board("0303030", "3030303", "0303030", "3030303", "414.414", "3030303", "0303030", "3030303",
				"0303030");
		Emulator.press('7');
		assertTrue(GameCanvas.flashActive);
		Emulator.waitFor(() -> !GameCanvas.flashActive);
	}

	@Test
	public void aStreakOfGreenCallsTheGreenGuardianForMoreTime() {
		level();
		GameCanvas.spiteTimeLevel = 3;
		// Counted from the bottom, row 1 is 4313434, row 2 is 3414343 and row 3 is 1101132.
		// Swapping (3,2) with (4,2) turns row 3 into 1111132 and puts three 1s in column 2 of rows
		// 1 to 3, a four-and-three streak of one colour.
		Play.board("0303030", "3030303", "0303030", "3030303", "3414343", "1101132", "3414343", "4313434",
				"0303030");
		long before = GameCanvas.gameTimer.getRemaining();
		Play.swap(3, 2, 4, 2);
		Emulator.waitFor(() -> Board.guardian == -1 && Board.isStill());
		assertTrue(GameCanvas.gameTimer.getRemaining() > before);
	}

	@Test
	public void pointsSpentOnTheUpgradeScreenStrengthenTheItemInPlay() {
		Play.toLevel();
		Emulator.onEventThread(() -> {
			// All eight item levels start at 0 and 4 points are granted before screen 106 opens on
			// the event thread, which then shows 4 upgradePoints.
			GameCanvas.timeToolLevel = GameCanvas.arrowBombLevel = GameCanvas.typeBombLevel = GameCanvas.showHintLevel = 0;
			GameCanvas.randomBombLevel = GameCanvas.spiteTimeLevel = GameCanvas.stageBoxLevel = GameCanvas.stageBombLevel = 0;
			GameCanvas.propPoints = 4;
			GameCanvas.enterScreen(106);
		});
		assertEquals(4, GameCanvas.upgradePoints);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		Emulator.press(Emulator.FIRE);
		assertTrue(GameCanvas.upgradeEditMode);
		// Four presses but only three points spent: the item stops at level 3, which leaves 4 - 3
		// = 1.
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		assertEquals("an item goes up to level 3", 3, GameCanvas.typeBombLevel);
		assertEquals(1, GameCanvas.upgradePoints);
		// Lowering the level refunds its point, giving level 2 and 2 points.
		Emulator.press(Emulator.LEFT);
		assertEquals(2, GameCanvas.typeBombLevel);
		assertEquals(2, GameCanvas.upgradePoints);
		Emulator.press(Emulator.FIRE);
		Play.toLevel();
		GameCanvas.gameTimer.setTime(600000);
		Play.board(FIVE_COLOURS);
		int cleared = Board.clearedCount;
		Emulator.press('9');
		Emulator.waitFor(() -> Board.isStill());
		// On a board of five colours, with twelve or more gems of each, the level-2 item bound to
		// '9' must clear at least seven.
		assertTrue("level 2 clears seven", Board.clearedCount >= cleared + 7);
	}

	@Test
	public void aLockedSlotOnTheUpgradeScreenOffersThePurchase() {
		Play.toLevel();
		Emulator.onEventThread(() -> GameCanvas.enterScreen(106));
		// Fire on the selected locked slot opens the purchase dialog. Cancelling it returns to
		// screen 106 with the points reset to propPoints.
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> Main.canvas.dialog != null);
		SmsConfirmCanvas dialog = Main.canvas.dialog;
		Emulator.frames(3);
		Emulator.onEventThread(() -> dialog.keyPressed(Emulator.RIGHT_SOFT));
		Emulator.waitFor(() -> Main.canvas.dialog == null);
		assertEquals(106, GameCanvas.screenState);
		assertEquals(GameCanvas.propPoints, GameCanvas.upgradePoints);
	}
}
