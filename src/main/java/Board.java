import javax.microedition.lcdui.Graphics;

/**
 * An actor of the game (a gem, the cursor or the effect marker) and, in its statics, the 9 x 7
 * board of gems. cells[row][col] holds the shell index in GameCanvas.actors of the gem in that
 * cell, -1 for an empty cell and -2 for a cell that is no part of the board. Row 0 is the bottom
 * row. Positions are 8-bit fixed point.
 */
public class Board {

	public static final int ROWS = 9;

	public static final int COLS = 7;

	public static final int COLOURS = 5;

	public static final int GEM = 0;

	public static final int CURSOR = 1;

	public static final int EFFECT = 4;

	/** gemState: at rest in its cell, on its way to its cell, being cleared. */
	public static final int IDLE = 0;

	public static final int MOVING = 1;

	public static final int CLEARING = 5;

	/** Offsets of a colour's actions: type * 32 + offset. */
	public static final int ACTION_IDLE = 0;

	public static final int ACTION_CLEAR = 8;

	public static final int ACTION_SPECIAL = 15;

	public static final int ACTION_TIME_OUT = 22;

	/** Flag bits: the gem rests in its cell; the gem is marked to be cleared. */
	public static final int FLAG_LANDED = 0;

	public static final int FLAG_MARKED = 5;

	private static final int CLEAR_FRAMES = 6;

	public static short[][] cells = new short[ROWS][COLS];

	/** Special gems collected this level. */
	public static int goalGemsCollected;

	/** Gems cleared this level. */
	public static int clearedCount;

	public static int timeScore;

	public static int levelScore;

	/** The chain of the clear under way: 1 for the swap's own lines, more for each fall after. */
	public static int comboCount;

	/** Swaps that cleared a line. */
	public static int moveCount;

	public static int chainLength;

	public static int matchCount;

	public static int turnCounter;

	public static int gameCounter;

	/** The points of the last clear, shown over the clearing gems while matchPending. */
	public static int lastClearPoints;

	public static boolean matchPending;

	public static boolean flashDone;

	public static boolean trainingMode;

	/** The cursor, at row cursorRow and column cursorCol. */
	public static Board player;

	public static int cursorRow;

	public static int cursorCol;

	public static short[] tmpBounds = new short[4];

	/** Gems of one colour cleared one after another that call its guardian. */
	public static final int GUARDIAN_STREAK = 6;

	/** The colour whose guardian is due to cast its skill, -1 for none; one waits at a time. */
	public static int guardian = -1;

	private static int streakColour = -1;

	private static int streakLength;

	public static short[] tileData;

	public static byte[] tileStates;

	public int actorId = Integer.MIN_VALUE;

	public int shellId;

	public int classId;

	public int posX;

	public int posY;

	public int depth;

	public boolean flipX;

	public int scriptIndex = -1;

	public int scriptTime;

	public int scriptFrame;

	public int savedScriptFrame;

	/** The gem's colour; -1 once it has been triggered. */
	public int type;

	public int action;

	/** A goal gem: clearing it raises goalGemsCollected. */
	public boolean special;

	public int gemState;

	public boolean active;

	public int timeLimit;

	public int highlightColor;

	public int baseColor;

	private int flags;

	private int frame;

	private int targetX;

	private int targetY;

	/** The cell a gem belongs to; it may still be on its way there. */
	private int row;

	private int col;

	private static final int SPEED = 6 << 8;

	public static int cellX(int col) {
		return 63 + col * 17 << 8;
	}

	public static int cellY(int row) {
		return 150 - row * 16 << 8;
	}

	/** Clears the state of every shell, free or not. */
	public static void resetPool() {
		for (int i = 0; i < GameCanvas.actors.length; i++) {
			GameCanvas.actors[i].clear();
		}
	}

	/** A new actor: taken from the pool when pooled, else one outside it that nothing updates. */
	public static Board createBoard(int classId, int action, int highlightColor, int baseColor, boolean pooled) {
		Board board = pooled ? GameCanvas.activateActor(-1, true) : new Board();
		if (board == null) {
			return null;
		}
		board.classId = classId;
		board.highlightColor = highlightColor;
		board.baseColor = baseColor;
		board.active = true;
		board.setAction(action);
		return board;
	}

	/** Empties the board and zeroes the level's counters. */
	public static void resetBoard() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				cells[row][col] = -1;
			}
		}
		goalGemsCollected = 0;
		guardian = -1;
		streakLength = 0;
		clearedCount = 0;
		timeScore = 0;
		levelScore = 0;
		comboCount = 0;
		moveCount = 0;
		lastClearPoints = 0;
		matchPending = false;
		flashDone = false;
		player = null;
	}

	/** The bomb: every gem in a block of rows x cols round the cursor is hit; the gaps refill. */
	public static void refill(int rows, int cols) {
		for (int row = cursorRow - rows / 2; row <= cursorRow + rows / 2; row++) {
			for (int col = cursorCol - cols / 2; col <= cursorCol + cols / 2; col++) {
				if (row >= 0 && row < ROWS && col >= 0 && col < COLS) {
					GameCanvas.removeGem(cells[row][col]);
				}
			}
		}
	}

	/** Counts one more gem into the clear under way. */
	public static void updateBoard() {
		matchCount++;
	}

	/**
	 * A new gem of colour type for the cell (row, col), starting its way there from startRow (above
	 * the board for gems that drop in).
	 */
	public static Board spawnGem(int row, int col, int type, boolean special, int startRow) {
		Board gem = createBoard(GEM, type * 32 + (special ? ACTION_SPECIAL : ACTION_IDLE), 0, 0, true);
		gem.type = type;
		gem.special = special;
		gem.posX = cellX(col);
		gem.posY = cellY(startRow);
		gem.moveTo(row, col);
		cells[row][col] = (short) gem.shellId;
		return gem;
	}

	/** A random gem for (row, col) that makes no line with the gems below it and left of it. */
	public static Board spawnRandomGem(int row, int col, int startRow) {
		int type;
		do {
			type = RandomUtil.nextInt(0, COLOURS - 1);
		} while (typeAt(row - 1, col) == type && typeAt(row - 2, col) == type
				|| typeAt(row, col - 1) == type && typeAt(row, col - 2) == type);
		return spawnGem(row, col, type, wantsSpecial(), startRow);
	}

	/** Goal gems appear one in ten while those on the board and those collected fall short of the goal. */
	private static boolean wantsSpecial() {
		if (GameCanvas.gameMode2 == 1 || trainingMode) {
			return false;
		}
		int onBoard = 0;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				if (cells[r][c] >= 0 && GameCanvas.actors[cells[r][c]].special) {
					onBoard++;
				}
			}
		}
		return goalGemsCollected + onBoard < GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][1]
				&& RandomUtil.nextInt(0, 9) == 0;
	}

	/** The colour in a cell, -1 off the board, for empty cells and for triggered gems. */
	private static int typeAt(int row, int col) {
		if (row < 0 || col < 0 || row >= ROWS || col >= COLS || cells[row][col] < 0) {
			return -1;
		}
		return GameCanvas.actors[cells[row][col]].type;
	}

	/** Exchanges the gems of two cells; both move to their new cells. */
	public static void swap(int row1, int col1, int row2, int col2) {
		short gem = cells[row1][col1];
		cells[row1][col1] = cells[row2][col2];
		cells[row2][col2] = gem;
		GameCanvas.actors[cells[row1][col1]].moveTo(row1, col1);
		GameCanvas.actors[cells[row2][col2]].moveTo(row2, col2);
	}

	/** True when no gem moves or clears and no cell waits for a gem. */
	public static boolean isStill() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				if (cells[row][col] == -1 || cells[row][col] >= 0 && !GameCanvas.actors[cells[row][col]].isState(IDLE)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Marks every gem in a line of three or more of one colour; returns how many. */
	public static int findMatches() {
		int marked = 0;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int type = typeAt(row, col);
				if (type < 0) {
					continue;
				}
				if (typeAt(row, col + 1) == type && typeAt(row, col + 2) == type
						|| typeAt(row, col - 1) == type && typeAt(row, col + 1) == type
						|| typeAt(row, col - 2) == type && typeAt(row, col - 1) == type
						|| typeAt(row + 1, col) == type && typeAt(row + 2, col) == type
						|| typeAt(row - 1, col) == type && typeAt(row + 1, col) == type
						|| typeAt(row - 2, col) == type && typeAt(row - 1, col) == type) {
					markCell(row, col);
					marked++;
				}
			}
		}
		return marked;
	}

	/** Clears every marked gem. */
	public static void clearMarked() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				if (cells[row][col] >= 0 && GameCanvas.actors[cells[row][col]].hasFlag(FLAG_MARKED)) {
					GameCanvas.removeGem(cells[row][col]);
				}
			}
		}
	}

	/**
	 * One frame of the board settling after a move: once no gem moves or clears, the gems above
	 * empty cells fall, new gems drop in at the top, and the lines they make clear as a chain.
	 */
	public static void settle() {
		boolean clearing = false;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				if (cells[row][col] >= 0) {
					Board gem = GameCanvas.actors[cells[row][col]];
					if (gem.isState(CLEARING)) {
						clearing = true;
					} else if (!gem.isState(IDLE)) {
						return;
					}
				}
			}
		}
		matchPending = clearing;
		if (clearing || collapse()) {
			return;
		}
		if (findMatches() > 0) {
			comboCount++;
			if (comboCount > 1) {
				GameCanvas.countdownShowing = true;
			}
			clearMarked();
		}
	}

	/**
	 * Lets the gems of each column fall into its empty cells, past cells that are no part of the
	 * board, and drops new gems into the cells left at the top. True when a cell was empty.
	 */
	private static boolean collapse() {
		boolean changed = false;
		for (int col = 0; col < COLS; col++) {
			int to = 0;
			for (int from = 0; from < ROWS; from++) {
				if (cells[from][col] == -2) {
					continue;
				}
				while (cells[to][col] == -2) {
					to++;
				}
				if (cells[from][col] >= 0) {
					if (from != to) {
						cells[to][col] = cells[from][col];
						cells[from][col] = -1;
						GameCanvas.actors[cells[to][col]].moveTo(to, col);
						changed = true;
					}
					to++;
				}
			}
			for (int start = ROWS; to < ROWS; to++) {
				if (cells[to][col] == -1) {
					spawnRandomGem(to, col, start++);
					changed = true;
				}
			}
		}
		return changed;
	}

	/** Marks the gem in a cell to be cleared. */
	public static void markCell(int row, int col) {
		if (cells[row][col] >= 0) {
			GameCanvas.actors[cells[row][col]].flags |= 1 << FLAG_MARKED;
		}
	}

	/** Shows the effect marker on a cell for a moment. */
	public static void playEffect(int id, int row, int col) {
		Board marker = GameCanvas.effect;
		marker.setAction(id);
		marker.posX = cellX(col);
		marker.posY = cellY(row);
		marker.timeLimit = 10;
	}

	public static void playSound(int id, int volume, int pitch, int delay, boolean loop) {
		GameCanvas.playSound(id, loop ? -1 : 1);
	}

	void clear() {
		active = false;
		special = false;
		type = 0;
		gemState = IDLE;
		flags = 0;
		frame = 0;
		depth = 0;
		flipX = false;
		scriptIndex = -1;
	}

	/** True while the shell is on the active list under its current id. */
	public boolean isInUse() {
		if (actorId >= 0) {
			return actorId < GameCanvas.actorSlotIndex.length && GameCanvas.actorSlotIndex[actorId] == shellId;
		}
		return GameCanvas.slotGenerations[shellId] == actorId;
	}

	public int getFlags(int mask) {
		return flags & mask;
	}

	public boolean hasFlag(int bit) {
		return (flags & 1 << bit) != 0;
	}

	public boolean isState(int state) {
		return gemState == state;
	}

	public void setAction(int action) {
		setAction(action, true);
	}

	/** restart starts the action's frames over even when it is already playing. */
	public void setAction(int action, boolean restart) {
		if (restart || this.action != action) {
			frame = 0;
		}
		this.action = action;
	}

	/** Sends a gem on its way to a cell. */
	public void moveTo(int row, int col) {
		this.row = row;
		this.col = col;
		targetX = cellX(col);
		targetY = cellY(row);
		gemState = MOVING;
		flags &= ~(1 << FLAG_LANDED);
	}

	/** One frame of the actor's life: a gem moves to its cell or plays its clear and leaves. */
	public void update() {
		frame++;
		if (gemState == MOVING) {
			posX += Math.max(-SPEED, Math.min(SPEED, targetX - posX));
			posY += Math.max(-SPEED, Math.min(SPEED, targetY - posY));
			if (posX == targetX && posY == targetY) {
				gemState = IDLE;
				flags |= 1 << FLAG_LANDED;
			}
		} else if (gemState == CLEARING && frame >= CLEAR_FRAMES) {
			if (cells[row][col] == shellId) {
				cells[row][col] = -1;
			}
			gemState = -1;
			GameCanvas.deactivateActor(shellId);
		}
	}

	/** One frame of the map script's keyframes for this actor. */
	public void updateScripted() {
		byte[] keys = GameCanvas.levelGrid[GameCanvas.currentMapIndex][scriptIndex];
		while (scriptFrame * 8 < keys.length && keys[scriptFrame * 8] <= scriptTime) {
			int key = scriptFrame * 8;
			flipX = (keys[key + 7] & 1) == 1;
			setAction(keys[key + 1] & 0xff);
			posX = GameCanvas.combineBytes(keys[key + 3], keys[key + 4]) << 8;
			posY = GameCanvas.combineBytes(keys[key + 5], keys[key + 6]) << 8;
			scriptFrame++;
		}
		scriptTime += 3;
	}

	/**
	 * Hit by a clear: the gem counts, plays its clear and then leaves the board. A gem is hit
	 * once; after that its type is -1.
	 */
	public void trigger(Board by) {
		if (type == -1 || gemState == CLEARING) {
			return;
		}
		int points = 10 * Math.max(1, comboCount);
		if (!matchPending) {
			matchPending = true;
			GameCanvas.flashOffset = 0;
		}
		lastClearPoints = points;
		levelScore += points;
		GameCanvas.totalPoints += points;
		clearedCount++;
		GameState.score++;
		GameCanvas.countdown2++;
		GameCanvas.lastTickTime = System.currentTimeMillis();
		if (type == streakColour) {
			streakLength++;
		} else {
			streakColour = type;
			streakLength = 1;
		}
		if (streakLength >= GUARDIAN_STREAK && guardian < 0) {
			guardian = type;
			streakLength = 0;
		}
		setAction(type * 32 + ACTION_CLEAR);
		type = -1;
		gemState = CLEARING;
		flags &= ~(1 << FLAG_LANDED);
	}

	public void draw(Graphics g) {
		int x = posX >> 8;
		int y = posY >> 8;
		switch (classId) {
		case GEM:
			SpriteSet set = GameCanvas.gliFiles[GEM];
			if (set != null) {
				set.draw(g, Cell.firstFrames[GEM] + gemFrame(), x, y, flipX);
			}
			break;
		default:
			// the cursor and the effect marker are frames in their colours
			g.setColor((frame & 2) == 0 ? highlightColor : baseColor);
			g.drawRect(x - 1, y - 1, 17, 16);
			g.drawRect(x - 2, y - 2, 19, 18);
			break;
		}
	}

	/** Gem frames: four a colour, idle, special, out of time and clearing. */
	private int gemFrame() {
		int colour = action / 32;
		switch (action % 32) {
		case ACTION_IDLE:
			return colour * 4;
		case ACTION_SPECIAL:
			return colour * 4 + 1;
		case ACTION_TIME_OUT:
			return colour * 4 + 2;
		default:
			return colour * 4 + 3;
		}
	}
}
