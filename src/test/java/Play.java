/**
 * Brings the game into a story level by keys and lays out boards for the tests of play.
 */
public class Play {

	/** From wherever the game is, by the keys a player would press, to a level in play (screen 10). */
	public static void toLevel() {
		toScreen(10);
		Emulator.waitFor(() -> Board.isStill());
	}

	/** By the same keys, on the way into a story level, up to the given screen. */
	public static void toScreen(int screen) {
		Emulator.start();
		Emulator.waitFor(() -> GameCanvas.screenState != 46 && GameCanvas.screenState != 90);
		long end = System.currentTimeMillis() + 60000;
		while (GameCanvas.screenState != screen) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("stuck on screen " + GameCanvas.screenState);
			}
			switch (GameCanvas.screenState) {
			case 100:
				Emulator.press(Emulator.RIGHT_SOFT);
				break;
			case 7:
				Emulator.choose(0, 104);
				break;
			case 104:
				Emulator.choose(0, 110);
				break;
			case 110:
				Emulator.press(Emulator.FIRE);
				Emulator.waitForScreen(117);
				break;
			case 105:
			case 117:
			case 92:
			case 107:
			case 108:
				Emulator.frames(2);
				Emulator.press(Emulator.LEFT_SOFT);
				break;
			case 106:
				Emulator.press(Emulator.RIGHT_SOFT);
				Emulator.waitFor(() -> GameCanvas.screenState == 10 || GameCanvas.screenState == 113);
				break;
			case 113:
				Emulator.press(Emulator.LEFT_SOFT);
				break;
			case 97:
				Emulator.press(Emulator.RIGHT_SOFT);
				break;
			default:
				Emulator.frames(1);
			}
			Emulator.frames(2);
		}
	}

	/** From a level in play, by the pause menu, to the main menu. */
	public static void leaveToMainMenu() {
		toLevel();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(11);
		Emulator.settle();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(2);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(7);
	}

	/**
	 * Lays out the board, top row first: a digit 0..4 is a gem of that colour, 5..9 a goal gem of
	 * colour digit - 5, '.' a cell that is no part of the board.
	 */
	public static void board(String... rows) {
		Emulator.onEventThread(() -> {
			for (int row = 0; row < Board.ROWS; row++) {
				for (int col = 0; col < Board.COLS; col++) {
					if (Board.cells[row][col] >= 0) {
						GameCanvas.deactivateActor(Board.cells[row][col]);
					}
					Board.cells[row][col] = -1;
				}
			}
			for (int row = 0; row < Board.ROWS; row++) {
				for (int col = 0; col < Board.COLS; col++) {
					char c = rows[Board.ROWS - 1 - row].charAt(col);
					if (c == '.') {
						Board.cells[row][col] = -2;
					} else if (c != '-') {
						Board.spawnGem(row, col, (c - '0') % Board.COLOURS, c >= '5', row);
					}
				}
			}
		});
	}

	public static int typeAt(int row, int col) {
		return GameCanvas.actors[Board.cells[row][col]].type;
	}

	/** Moves the cursor by keys to (row, col) and presses fire. */
	public static void pick(int row, int col) {
		while (Board.cursorRow < row) {
			Emulator.press(Emulator.UP);
		}
		while (Board.cursorRow > row) {
			Emulator.press(Emulator.DOWN);
		}
		while (Board.cursorCol < col) {
			Emulator.press(Emulator.RIGHT);
		}
		while (Board.cursorCol > col) {
			Emulator.press(Emulator.LEFT);
		}
		Emulator.press(Emulator.FIRE);
	}

	/** Swaps two neighbouring gems by keys and waits until the board is still. */
	public static void swap(int row1, int col1, int row2, int col2) {
		pick(row1, col1);
		pick(row2, col2);
		Emulator.waitFor(() -> GameCanvas.swapState == 0 && Board.isStill());
	}

	/** Wins a story level by keys: its last goal gem cleared in a line, then on from 92 and 107. */
	public static void winLevel(int world, int level) {
		Emulator.onEventThread(() -> {
			GameCanvas.worldIndex = world;
			GameCanvas.levelIndex = level;
			GameCanvas.loadTexts();
			Board.goalGemsCollected = GameCanvas.levelData[world][level][1] - 1;
		});
		board("0303030", "3030303", "0303030", "3030303", "0303030", "9414344", "3030303", "0303030", "3030303");
		swap(3, 2, 3, 3);
		Emulator.waitForScreen(92);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitForScreen(107);
		Emulator.frames(3);
		Emulator.press(Emulator.LEFT_SOFT);
	}
}
