import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All helpers here are static and share Board.cells, a 9 by 7 grid read as [row][column], with
 * actors holding the gem for each index stored in it.
 */
public class MainCanvas extends Canvas implements Runnable, Constants {
	public static int levelIndex;public static int worldIndex;
	/**
	 * removeColor's running count, kept between calls; a call that runs out of matching gems
	 * leaves it non-zero for the next call.
	 */
	public static int dropCounter;public static Board actors[];
	public static int comboCount;
	/**
	 * activateSpecials uses this as its trigger counter between calls, not as a score.
	 */
	public static int lastScore;
	/**
	 * Entry [1] of each level is the ceiling on Board.movesUsed; special gems raise movesUsed only
	 * while it is below that value.
	 */
	public static final short levelData[][][];

	public static Image bgImage3;
	public static int hudY;
	/**
	 * In mode 0, activateSpecials stops at the level's movesUsed ceiling; mode 1 has no such
	 * limit.
	 */
	public static int gameMode;
	public static int dragStartY;
	public static boolean bannerDone;

	// Cell values -1 and -2 hold no gem; every other value indexes actors.
	// Tests each move pattern and passes its anchor cell to drawHintIfReady.
	public static void clearMatches() {
		// i stops at 6 and j at 4 so that i+2 and j+2 stay inside the 9 by 7 grid. The anchor
		// (i,j) pairs with (i+1,j+1) and either (i+2,j+1) or (i+1,j+2).
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 5; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 2][j + 1] != -1
						&& Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j + 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 2][j + 1] != -1
						&& Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j + 2] != -1 && Board.cells[i + 1][j + 1] != -2
						&& Board.cells[i + 2][j + 1] != -2 && Board.cells[i + 1][j + 1] != -2 && Board.cells[i + 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j + 1]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 2]].type)) {
					// Several loops can report the same anchor, so drawHintIfReady may see a cell
					// more than once per pass.
					drawHintIfReady(i, j);
				}
			}

		// Same shape mirrored on rows: i counts down to 2 so i-2 stays at or above 0.
		for (int i = 8; i >= 2; i--)
			for (int j = 0; j < 5; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 2][j + 1] != -1
						&& Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j + 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 2][j + 1] != -1
						&& Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j + 2] != -1 && Board.cells[i - 1][j + 1] != -2
						&& Board.cells[i - 2][j + 1] != -2 && Board.cells[i - 1][j + 1] != -2 && Board.cells[i - 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j + 1]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Same shape mirrored on columns: j counts down to 2 so j-2 stays at or above 0.
		for (int i = 0; i < 7; i++)
			for (int j = 6; j >= 2; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 2][j - 1] != -1
						&& Board.cells[i + 1][j - 2] != -1 && Board.cells[i + 1][j - 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 2][j - 1] != -1
						&& Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 1][j - 2] != -1 && Board.cells[i + 1][j - 1] != -2
						&& Board.cells[i + 2][j - 1] != -2 && Board.cells[i + 1][j - 1] != -2 && Board.cells[i + 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j - 1]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Mirrored on both axes, so both i and j stop at 2.
		for (int i = 8; i >= 2; i--)
			for (int j = 6; j >= 2; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 2][j - 1] != -1
						&& Board.cells[i - 1][j - 2] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 2][j - 1] != -1
						&& Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 1][j - 2] != -1 && Board.cells[i - 1][j - 1] != -2
						&& Board.cells[i - 2][j - 1] != -2 && Board.cells[i - 1][j - 1] != -2 && Board.cells[i - 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j - 1]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Two gems in a line with a one-cell gap: (i,j+2),(i,j+3) or (i+2,j),(i+3,j). Bounds 6 and
		// 4 keep the +3 offsets on the grid.
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 4; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i][j + 2] != -1 && Board.cells[i + 2][j] != -1 && Board.cells[i][j + 3] != -1
						&& Board.cells[i + 3][j] != -1 && Board.cells[i][j] != -1 && Board.cells[i][j] != -2 && (Board.cells[i][j + 2] != -1
						&& Board.cells[i][j + 3] != -1 && Board.cells[i + 2][j] != -1 && Board.cells[i + 3][j] != -1
						&& Board.cells[i][j + 2] != -2 && Board.cells[i][j + 3] != -2 && Board.cells[i + 2][j] != -2
						&& Board.cells[i + 3][j] != -2 && actors[Board.cells[i][j]].type == actors[Board.cells[i][j + 2]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i][j + 3]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 3][j]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Mirror of the gap pattern, so both loops stop at 3.
		for (int i = 8; i >= 3; i--)
			for (int j = 6; j >= 3; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i][j - 2] != -1 && Board.cells[i][j - 3] != -1 && Board.cells[i - 3][j] != -1
						&& Board.cells[i - 2][j] != -1 && Board.cells[i][j] != -1 && Board.cells[i][j] != -2 && (Board.cells[i][j - 2] != -1
						&& Board.cells[i][j - 3] != -1 && Board.cells[i - 2][j] != -1 && Board.cells[i - 3][j] != -1
						&& Board.cells[i][j - 2] != -2 && Board.cells[i][j - 3] != -2 && Board.cells[i - 2][j] != -2
						&& Board.cells[i - 3][j] != -2 && actors[Board.cells[i][j]].type == actors[Board.cells[i][j - 2]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i][j - 3]].type
						|| actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 3][j]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// The anchor must match both (i+1,j-1) and (i+1,j+1). Starting j at 1 keeps j-1 on the
		// grid.
		for (int i = 1; i < 8; i++)
			for (int j = 1; j < 6; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j - 1] != -1
						&& Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j - 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j - 1] != -1
						&& Board.cells[i + 1][j + 1] != -2 && Board.cells[i + 1][j - 1] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type) {
					drawHintIfReady(i, j);
				}
			}

		// The anchor must match (i+1,j-1) and (i-1,j-1), so i runs 1..7 and j never drops below 1.
		for (int i = 1; i < 8; i++)
			for (int j = 6; j >= 1; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j - 1] != -1 && Board.cells[i - 1][j - 1] != -1
						&& Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && Board.cells[i + 1][j - 1] != -1 && Board.cells[i - 1][j - 1] != -1
						&& Board.cells[i + 1][j - 1] != -2 && Board.cells[i - 1][j - 1] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type) {
					drawHintIfReady(i, j);
				}
			}

		// The anchor must match (i-1,j-1) and (i-1,j+1), so j stays between 1 and 5.
		for (int i = 7; i >= 1; i--)
			for (int j = 5; j >= 1; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j - 1] != -1
						&& Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j - 1] != -1
						&& Board.cells[i - 1][j + 1] != -2 && Board.cells[i - 1][j - 1] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type) {
					drawHintIfReady(i, j);
				}
			}

		// The anchor must match (i-1,j+1) and (i+1,j+1).
		for (int i = 7; i >= 1; i--)
			for (int j = 1; j < 6; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j + 1] != -1
						&& Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j + 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i - 1][j + 1] != -1
						&& Board.cells[i + 1][j + 1] != -2 && Board.cells[i - 1][j + 1] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type) {
					drawHintIfReady(i, j);
				}
			}
	}

	/**
	 * Clears gems of one random colour, scanning row by row. flag 0..3 sets how many are cleared
	 * per call; any other flag clears nothing.
	 */
	public static void removeColor(int flag) {
		// One colour is drawn per call, so every gem cleared by the call has the same type.
		int color = RandomUtil.randomRange(0, 4);
		for (int j = 0; j < 9; j++)
			for (int i = 0; i < 7; i++) {
				// Empty cells are skipped before any actors lookup, because -1 and -2 are not
				// valid indexes.
				if (!(Board.cells[j][i] != -1 && Board.cells[j][i] != -2))
					continue;

				// A break inside this switch leaves only the switch, so the scan goes on to the
				// next cell.
				switch (flag) {
					case 0:
						// Gems with flag 5, or with type -1, are never cleared here.
						if (Board.cells[j][i] == -1 || Board.cells[j][i] == -2 || actors[Board.cells[j][i]].hasFlag(5) || Board.cells[j][i] == -1
								|| Board.cells[j][i] == -2 || actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							// The gem is triggered first. Only then does a special gem add one to
							// movesUsed, and only up to the level ceiling.
							if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
								Board.movesUsed++;
						}

						// The gem that reaches the cap is cleared before the return. Starting from
						// 0, flag 0 clears 3 gems, flag 1 clears 5, flag 2 clears 7 and flag 3
						// clears 9.
						if (dropCounter < 2) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 1:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(5) || Board.cells[j][i] == -1 || Board.cells[j][i] == -2
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
								Board.movesUsed++;
						}

						if (dropCounter < 4) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 2:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(5) || Board.cells[j][i] == -2 || Board.cells[j][i] == -1
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
								Board.movesUsed++;
						}

						if (dropCounter < 6) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 3:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(5) || Board.cells[j][i] == -2 || Board.cells[j][i] == -1
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
								Board.movesUsed++;
						}

						if (dropCounter < 8) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					default:
						break;
				}
			}

	}

	/**
	 * Triggers gems along row and/or column cursorY. Case 0 covers columns 0..cursorY-1 of the
	 * row. Case 1 covers the full row. Case 2 adds the column from row down to 8. Case 3 adds the
	 * whole column.
	 */
	public static void clearLine(int row, int cursorY, int flag) {
		switch (flag) {
			case 0:
				// cursorY is the exclusive end here, so 0 clears nothing and 7 clears the full
				// row.
				for (int i = 0; i < cursorY; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}
				break;
			case 1:
				for (int i = 0; i < 7; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}
				break;
			case 2:
				for (int i = 0; i < 7; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}

				// The column part starts at row itself, so (row, cursorY) is visited by both
				// loops.
				for (int i = row; i < 9; i++) {
					if (Board.cells[i][cursorY] == -2 || Board.cells[i][cursorY] == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].type == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[i][cursorY]].trigger(actors[Board.cells[i][cursorY]]);
				}

				break;
			case 3:
				for (int i = 0; i < 7; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}

				// The full column also crosses row at (row, cursorY), so that cell is checked
				// twice.
				for (int i = 0; i < 9; i++) {
					if (Board.cells[i][cursorY] == -2 || Board.cells[i][cursorY] == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].type == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].special) {
						if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
							Board.movesUsed++;
					}

					Board.updateBoard();
					actors[Board.cells[i][cursorY]].trigger(actors[Board.cells[i][cursorY]]);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Triggers special gems that have flag 0, up to flag+3 of them per call when lastScore starts
	 * at 0.
	 */
	public static void activateSpecials(int flag) {
		for (int j = 0; j < 9; j++)
			for (int i = 0; i < 7; i++) {
				if (Board.cells[j][i] == -2 || Board.cells[j][i] == -1 || !actors[Board.cells[j][i]].special || !actors[Board.cells[j][i]].hasFlag(0)
						|| actors[Board.cells[j][i]].type == -1)
					continue;

				// In mode 0, a gem met after the ceiling is reached is skipped, but the scan goes
				// on.
				if (!(gameMode == 0 && Board.movesUsed < levelData[worldIndex][levelIndex][1] || gameMode == 1))
					continue;

				Board.updateBoard();
				actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
				Board.playEffect(1, j, i);
				// Unlike the other helpers, this adds to movesUsed with no ceiling check, so in
				// mode 1 it can pass the level value.
				Board.movesUsed++;
				// The check follows the trigger, so the gem that hits the cap still fires. flag 1
				// with lastScore at 0 fires 4 gems.
				if (lastScore >= flag + 2) {
					lastScore = 0;
					return;
				}
				lastScore++;
			}

	}

	public static void markSpecials(int numToMark) {
		// Makes numToMark+2 random tries. A try on an empty, typeless or already special cell, or
		// on frame 192, is not retried, so fewer gems may be marked.
		for (int i = 0; i < numToMark + 2; i++) {
			int j = RandomUtil.randomRange(1, 8);
			int k = RandomUtil.randomRange(1, 6);

			if (Board.cells[j][k] == -2 || Board.cells[j][k] == -1 || actors[Board.cells[j][k]].type == -1 || actors[Board.cells[j][k]].special
					|| actors[Board.cells[j][k]].animFrame == 192)
				continue;

			short gemId = Board.cells[j][k];
			actors[gemId].special = true;
			// Each type owns a block of 32 frames; type 2 gives 2*32+15 = 79.
			actors[gemId].animFrame = (actors[gemId].type * 32) + 15;
		}

		// Played at (4,3), the middle cell of the 9 by 7 grid, even when no gem was marked.
		Board.playEffect(0, 4, 3);
	}

	/**
	 * Triggers one gem by index. Empty markers and type -1 are ignored, and a special gem adds to
	 * movesUsed up to the level ceiling.
	 */
	public static void removeGem(int gemId) {
		if (gemId == -2 || gemId == -1)
			return;

		if (actors[gemId].type == -1)
			return;

		if (actors[gemId].special) {
			if (Board.movesUsed < levelData[worldIndex][levelIndex][1])
				Board.movesUsed++;
		}

		Board.updateBoard();
		actors[gemId].trigger(actors[gemId]);
	}
}
