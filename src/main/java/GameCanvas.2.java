import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameCallback {

	public static boolean sceneActive;

	public static int cellCount;

	public static final String[] resourcePaths2 = new String[] { "/b1_1",
			"/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
			"/b3_2", "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1",
			"/b1_2", "/b1_1", "/b1_2" };
	public static short[] actorBounds;

	public static Board[] actors;
	public static short[] nextActorIndex, prevActorIndex;
	public static int activeListHead, freeListHead, drawCursor;
	public static short[] drawNextIndex;
	public static int[] slotGenerations;

	public static int activeActorCount;
	public static boolean gameRunning;
	public static boolean levelReady;
	public static int currentMapIndex, mapFrameIndex, mapFrameTime;

	public static short[] levelIndices;
	public static byte[] levelBytes;
	public static short[][] levelTable;
	public static byte[][][] levelGrid;
	public static short[] viewRect;
	public static int focusActorId;
	public static Board focusActor;
	public static int cameraMinX, cameraMaxX;
	public static int cameraMinY, cameraMaxY;

	public static int cameraX, cameraY;
	public static int focusX, focusY;
	public static int dragStartX, dragStartY;
	public static boolean dragActive;

	public static int[] actorFlags;

	public static int actorSlotCount;

	public static int playerLevel;
	public static short[] actorSlotIndex;

	public static int frameCount;

	public static int pendingActorId;
	public static boolean helpShown2;
	public static boolean alarmActive;
	public int animFrame;
	public static boolean exitRequested; // true 全局退出
	public static long frameStartTime;
	public static Image hudImage;
	public String inputText = "";
	public static Image panelImage;
	public static Image iconSheet;
	public static Image bgImage3;
	public static boolean needsWarning;

	public static int loadStep;
	public static boolean gameOver;
	public static boolean paused2;
	public static int[] dirDeltas;
	public static int frameCounter2;
	public final int canvasMargin;
	public static Image buttonImage;
	public final int maxLives;
	public static long frameStart;
	public static Image dialogImage;
	public static Image helpImage;
	public static Image cursorImage;
	private boolean useTouch;
	private int bannerY;
	private int bannerSpacing;
	private int menuIndex2;
	private boolean soundOn;
	public int[] cameraOffsets;
	public byte bgMode;
	public static Board cursorActor;
	public static Board hudIconB;
	public static Board hudIconC;
	public static Board hudIconD;
	public static Board bossActor;
	public static Board hudActor;
	public static Board effectActor;
	public static short bannerOffset;
	public short[][] spawnPoints;
	public short bonusTimer;
	public short hitCount;
	public short checksum;
	public short levelTimer;
	public short instanceOffset;
	public short messageTimer;

	public Random random;
	public int hudMode;
	public boolean showHelp;

	public boolean gameOver2;
	public byte difficulty;
	public byte blinkCounter;

	public boolean active;
	public static Image[] cardImages;
	public int animFrame2;
	public static Image[] digitImages;

	public short screenOffset;
	public static short introTimer;
	public byte lifeCount;
	public boolean fastMode;

	public byte settingsIndex;
	public byte shakeChoice;
	public byte volume;
	public short waveTimer;
	public short waveCount;
	public int scoreTotal;
	public int cursorIndex;
	public int[] hitScores;
	public static int comboCount;

	public static int screenState;
	public static byte fadeMode;
	public static Graphics screenGraphics;
	public int lastKeyCode;

	public boolean smallScreen;

	public String[] titleStrings;
	public static Image arrowImage;
	public static int fadeAlpha2;

	public final int[][] menuBoxes;

	public final int[][] shopItems;
	public static int gameMode2;
	public final int[][] bubblePositions;
	public int menuSelection2;
	public int focusIndex;
	public static String statusText;
	public final int leftButtonX;
	public final int buttonY;
	public final int buttonWidth;
	public final int buttonHeight;
	public final int[][] buttonPositions;

	public static int coinCount;
	private Payment payment;

	public final String versionCode;
	public final String buildNumber;
	public final String productCode;
	public byte fontSize;
	public static int nextScreen2;
	public static Image iconImage;

	public static String errorMessage;

	public final int maxScore;
	public static byte phase2;

	public static int keyHoldCount;
	public static boolean refreshPending;
	public static int modeIndex;

	public static Image[] digitImages2;

	public static Image bgSprite;
	public static int progressStep;
	public static int atkBonus;
	public static int bonusCount;

	public static long startTime;
	public static boolean countdownShowing;
	private static boolean hasSave1;
	private static boolean hasSave2;
	private static boolean hasSave3;
	private static String[] saveKeys;
	private int[] tempValues;
	public String[] helpTexts;

	/**
	 * Unlinks the actor shell from the active list and returns it to the free
	 * list.
	 */
	public static Board deactivateActor(int shellId) {
		try {
			if (!actors[shellId].isInUse()) {
				return null;
			}
			int actorId = actors[shellId].actorId;
			if (actorId >= 0) {
				actorSlotIndex[actorId] = -1;
			} else {
				// dynamic actors advance the generation kept above the low 6 bits
				slotGenerations[shellId] -= 64;
			}
			if (prevActorIndex[shellId] >= 0) {
				nextActorIndex[prevActorIndex[shellId]] = nextActorIndex[shellId];
			} else {
				activeListHead = nextActorIndex[shellId];
			}
			if (nextActorIndex[shellId] >= 0) {
				prevActorIndex[nextActorIndex[shellId]] = prevActorIndex[shellId];
			}
			prevActorIndex[shellId] = -1;
			// The freed shell is pushed on the head of the free list with no previous link. The
			// free list reuses the same next and prev arrays as the active list.
			nextActorIndex[shellId] = (short) freeListHead;
			if (freeListHead >= 0) {
				prevActorIndex[freeListHead] = (short) shellId;
			}
			freeListHead = shellId;
			activeActorCount--;
			Logger.trace(new StringBuffer(" -- _active_actors_count ")
					.append(activeActorCount).append(" : actorID = ")
					.append(actorId).append(" : shellID = ").append(shellId)
					.append(", pos = (").append(actors[shellId].posX >> 8)
					.append(", ").append(actors[shellId].posY >> 8).append(")")
					.append(", class = ")
					.append(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]")
					.append("(").append(actors[shellId].classId).append(")")
					.toString());
			return actors[shellId];
		} catch (Exception e) {
			int ignored = 0;
			return null;
		}
	}

	/**
	 * Returns the shell index of an actor, or -1. Negative ids carry the shell
	 * index in their low 6 bits and are only valid for the current generation.
	 */
	public static int findActorSlot(int actorId) {
		if (actorId >= 0) {
			return actorSlotIndex[actorId];
		}
		// A dynamic id keeps its shell in the low 6 bits. For example, id -69 gives 69 & 63 = 5,
		// and it matches only while slotGenerations[5] is -69. After deactivateActor it becomes
		// -133, so the stale -69 returns -1 while -133 still maps to shell 5.
		int shellId = -actorId & 0x3f;
		if (actorId == slotGenerations[shellId]) {
			return shellId;
		}
		return -1;
	}

	public static Board getActor(int actorId) {
		int slot = findActorSlot(actorId);
		if (slot < 0) {
			// A static actor that is not active is activated on demand, but a stale dynamic id
			// yields null.
			if (actorId >= 0) {
				return activateActor(actorId, true);
			}
			return null;
		}
		return actors[slot];
	}

	public static void startMapScript() {
		// Script indexes are cleared on every active actor first, so only the actors listed for
		// this map get scripted updates.
		for (int shell = activeListHead; shell >= 0; shell = nextActorIndex[shell]) {
			actors[shell].scriptIndex = -1;
		}
		mapFrameIndex = 0;
		mapFrameTime = 0;
		for (int i = 0; i < levelBytes[currentMapIndex]; i++) {
			// getActor activates a listed static actor that is not yet active, so every table
			// entry yields a live shell here.
			Board actor = getActor(levelTable[currentMapIndex][i]);
			actor.scriptIndex = i;
			actor.scriptTime = 0;
			// The current frame is kept in savedScriptFrame before the script restarts the actor
			// at frame 0.
			actor.savedScriptFrame = actor.scriptFrame;
			actor.scriptFrame = 0;
			actor.updateScripted();
		}
		mapFrameIndex = 1;
		mapFrameTime = 3;
		if ((focusActor.getFlags(8) & 8) == 0) {
			levelReady = true;
		}
		levelReady = true;
	}

	public static void endMapScript() {
		currentMapIndex = -1;
		mapFrameIndex = -1;
		// focusActorId is used as an index here, so it has to be a static id of at least 0 when
		// this runs.
		short shell = actorSlotIndex[focusActorId];
		if (shell >= 0) {
			// Flag 0x40 is set on the focus actor before its shell is freed.
			actorFlags[focusActorId] |= 0x40;
			deactivateActor(actors[shell].shellId);
		}
		focusActorId = -1;
		focusActor = null;
		levelReady = false;
		sceneActive = false;
		pendingActorId = -1;
	}

	/** Moves every scripted actor straight to its last keyframe. */
	public static void skipMapScript() {
		for (int i = 0; i < levelBytes[currentMapIndex]; i++) {
			Board actor = getActor(levelTable[currentMapIndex][i]);
			byte[] frames = levelGrid[currentMapIndex][i];
			// Keyframes are 8 bytes each, and last is the offset of the final one. For example, a
			// 24-byte track gives (3 - 1) * 8 = 16.
			int last = (frames.length / 8 - 1) * 8;
			byte frameFlags = frames[last + 7];
			if ((frameFlags & 4) != 0) {
				deactivateActor(actor.shellId);
				// Flag 0x400 is set after removal so that the spawn loop in updateActors never
				// brings this actor back.
				actorFlags[actor.actorId] |= 0x400;
			} else {
				int animation = frames[last + 1] & 0xff;
				actor.flipX = (frameFlags & 1) == 1;
				actor.setAnimation(animation);
				// The coordinates are stored as pixels and shifted into the 8-bit fixed-point form
				// that posX and posY use; the trace output shifts them back with >> 8.
				actor.posX = combineBytes(frames[last + 3], frames[last + 3 + 1]) << 8;
				actor.posY = combineBytes(frames[last + 5], frames[last + 5 + 1]) << 8;
			}
		}
		refreshActors(true);
		endMapScript();
	}

	public static void resetCamera() {
		cameraMinX = 0;
		// Integer.MAX_VALUE bounds leave the camera unclamped, and a focus of -1 means there is no
		// focus point.
		cameraMaxX = Integer.MAX_VALUE;
		cameraMinY = 0;
		cameraMaxY = Integer.MAX_VALUE;
		cameraX = 0;
		cameraY = 0;
		focusX = -1;
		focusY = -1;
		resetDrag();
	}

	public static void resetDrag() {
		dragActive = false;
		dragStartX = 0;
		dragStartY = 0;
	}

	public static void refreshActors(boolean force) {
	}

	public static void resetActors() {
		gameRunning = true;
		resetActorList();
		frameCount = 0;
		for (int i = 0; i < actorSlotCount; i++) {
			actorSlotIndex[i] = -1;
		}
		currentMapIndex = -1;
		mapFrameIndex = -1;
		focusActorId = -1;
		focusActor = null;
		levelReady = false;
		Board.resetPool();
		resetCamera();
		helpShown2 = false;
		viewRect[0] = 0;
		viewRect[1] = 0;
		viewRect[2] = 0;
		viewRect[3] = 0;
		System.gc();
	}

	public static void updateActors() {
		Object unusedRef = null;
		if (sceneActive && levelReady) {
			// During an active, ready scene, key mask 65536 jumps the script straight to its end,
			// and pending keys are cleared every such frame.
			if (isKeyPressed(65536)) {
				skipMapScript();
			}
			resetKeys();
		}
		int shell = activeListHead;
		if (refreshPending) {
			applyRefresh();
		}
		for (; shell >= 0; shell = drawCursor) {
			// The next shell is read before update() because an actor that deactivates itself has
			// its next link rewritten to the free list, which would end the walk early.
			drawCursor = nextActorIndex[shell];
			Board actor = actors[shell];
			// Only actors listed in the current map's table use updateScripted; every other actor
			// takes the normal update path.
			if (sceneActive && actor.scriptIndex >= 0 && levelReady) {
				int found = 0;
				for (int i = 0; i < levelBytes[currentMapIndex]; i++) {
					if (levelTable[currentMapIndex][i] == actor.actorId) {
						actor.updateScripted();
						found = 1;
					}
				}
				if (found == 0) {
					actor.update();
				}
			} else {
				actor.update();
			}
		}
		if (currentMapIndex >= 0) {
			// A negative frame index means a map was set but its script has not started. After
			// that, each frame adds 3 time units until the index reaches levelIndices for the map.
			if (mapFrameIndex < 0) {
				startMapScript();
			} else {
				mapFrameTime += 3;
				mapFrameIndex++;
				if (mapFrameIndex >= levelIndices[currentMapIndex]) {
					endMapScript();
				}
			}
		}
		// spawn idle actors that became visible or are pending
		for (int i = 0; i < actorSlotCount; i++) {
			int flags = actorFlags[i];
			// An inactive static actor spawns if it has flag 0x10 or its bounds meet viewRect, and
			// it has neither flag 4 nor 0x400. The pending actor spawns on its own, but 0x400
			// still blocks it.
			if (actorSlotIndex[i] < 0
					&& (((flags & 0x10) != 0 || RectUtil.intersects(viewRect,
							getActorBounds(i, Board.tmpBounds)))
							&& (flags & 4) == 0 && (flags & 0x400) == 0 || pendingActorId == i
							&& (flags & 0x400) == 0)) {
				activateActor(i, false);
			}
		}
		refreshActors(true);
		frameCount++;
	}

	public void drawBackground() {
		fillArea(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
		switch (0) {
		case 0:
			screenGraphics.setColor(7280128);
			screenGraphics.fillRect(0, 0, 208, 208);
			for (int i = 0; i < 11; i++) {
				screenGraphics.drawImage(digitImages2[8], 0,
						i * digitImages2[8].getHeight(), 20);
			}
			for (int i = 0; i < 4; i++) {
				screenGraphics.drawImage(digitImages2[1],
						208 - digitImages2[1].getWidth(),
						i * digitImages2[1].getHeight(), 20);
			}
			for (int i = 0; i < 24; i++) {
				screenGraphics.drawImage(digitImages2[3],
						i * digitImages2[3].getWidth(),
						208 - dirDeltas[frameCounter2], 33);
			}
			if (alarmActive) {
				updateBanner();
				if (gameOver) {
					// The bonus is 5000 per level of atkBonus plus one, so 0 gives 5000 and 2
					// gives 15000.
					awardBonus((atkBonus + 1) * 5000);
				}
			}
			break;
		case 1:
			if (alarmActive) {
				updateBanner();
				if (gameOver) {
					awardBonus((atkBonus + 1) * 5000);
				}
			}
			break;
		default:
			break;
		}
	}

	public void drawWorld(Graphics graphics) {
		graphics.setClip(0, 0, 208, 208);
		drawBackground();
		// build a draw list sorted by depth
		int sortedHead = -1;
		for (int shell = activeListHead; shell >= 0; shell = nextActorIndex[shell]) {
			int depth = actors[shell].depth;
			// Actors with a negative depth are never put in the draw list, so they are never
			// drawn.
			if (depth >= 0) {
				int cursor = sortedHead;
				int previous = -1;
				// This is an insertion sort by ascending depth. A new shell goes before existing
				// ones of equal depth, so ties draw in reverse list order.
				for (; cursor >= 0 && actors[cursor].depth < depth; cursor = drawNextIndex[cursor]) {
					previous = cursor;
				}
				if (previous < 0) {
					sortedHead = shell;
				} else {
					drawNextIndex[previous] = (short) shell;
				}
				drawNextIndex[shell] = (short) cursor;
			}
		}
		drawCursor = sortedHead;
		int drawn = 0;
		while (drawCursor >= 0) {
			actors[drawCursor].draw(graphics);
			drawCursor = drawNextIndex[drawCursor];
		}
		drawOverlay();
	}

	public static short[] getActorBounds(int actorId, short[] bounds) {
		Logger.check(actorId >= 0, "actorID must not be less than 0");
		// Each actor owns four consecutive shorts in actorBounds. The caller's array is filled in
		// place and returned, so no allocation happens per query.
		bounds[0] = actorBounds[actorId * 4];
		bounds[1] = actorBounds[actorId * 4 + 1];
		bounds[2] = actorBounds[actorId * 4 + 2];
		bounds[3] = actorBounds[actorId * 4 + 3];
		return bounds;
	}

	public static boolean isBlocked(int x, int y) {
		return false;
	}

	public GameCanvas() {

		canvasMargin = 208 - 6;
		maxLives = 3;
		useTouch = false;
		bannerY = 45;
		bannerSpacing = 10;
		menuIndex2 = 0;
		soundOn = true;
		cameraOffsets = new int[] { -250, -230, -210, -180, -150 };
		bgMode = 0;

		spawnPoints = new short[][] { { 98, 193 }, { 171, 247 }, { 79, 17 },
				{ 109, 114 }, { 22, 241 }, { 216, 155 }, { 13, 76 }, { 17, 171 } };
		bonusTimer = 0;
		hitCount = 0;
		checksum = 0;
		levelTimer = 0;
		instanceOffset = 0;
		messageTimer = 0;
		// The fixed seed makes every run produce the same random sequence.
		random = new Random(8);

		hudMode = 0;
		showHelp = false;

		gameOver2 = false;
		difficulty = 0;
		blinkCounter = 3;

		active = false;
		animFrame2 = 0;

		screenOffset = 266;
		lifeCount = 8;
		fastMode = false;

		settingsIndex = 0;
		shakeChoice = 0;
		volume = 50;
		waveTimer = 0;
		waveCount = 0;
		scoreTotal = 0;
		cursorIndex = 20;
		hitScores = new int[] { 30, 25, 20, 15, 10 };

		lastKeyCode = -99;

		smallScreen = false;

		titleStrings = new String[] { "新的旅途", "旧的回忆" };

		menuBoxes = new int[][] { { 20, 150, 75 }, { 15, 240, 60 },
				{ 150, 100, 65 }, { 85, 65, 55 } };

		shopItems = new int[4][];
		shopItems[0] = new int[] { 0, 13, 89 };
		shopItems[1] = new int[] { 1, 11, 225 };
		shopItems[2] = new int[] { 2, 114, 74 };
		shopItems[3] = new int[] { 3, 98, 48 };

		bubblePositions = new int[][] { { 42, 75 }, { 31, 148 }, { 147, 47 },
				{ 98, 4 } };
		menuSelection2 = 0;
		focusIndex = 0;

		leftButtonX = 28 - 4;
		buttonY = 38;
		buttonWidth = 42;
		buttonHeight = 52;
		// The buttons sit 42 pixels apart from x 24, giving 24, 66, 108 and 150.
		buttonPositions = new int[][] { { leftButtonX, buttonY },
				{ leftButtonX + 1 * buttonWidth, buttonY },
				{ leftButtonX + 2 * buttonWidth, buttonY },
				{ leftButtonX + 3 * buttonWidth, buttonY } };
		versionCode = "75";
		buildNumber = "005";

		productCode = "Z600";
		fontSize = 4;
		maxScore = 268435455;
		tempValues = new int[3];

		helpTexts = new String[] { "在故事模式中\n试玩后激活游\n戏才可以进入\n此模式\n", "" };
		// Actor and level tables are built before the save flags are read and before the first
		// screen is entered.
		initActors();
		loadLevelData();
		loadGameData();
		loadProgress();
		// A stored value of exactly 1 marks a save slot as present; any other value counts as
		// absent.
		if (SmsConfirmCanvas.loadInt(saveKeys[0]) == 1) {
			hasSave1 = true;
		} else
			hasSave1 = false;
		if (SmsConfirmCanvas.loadInt(saveKeys[1]) == 1) {
			hasSave2 = true;
		} else
			hasSave2 = false;
		if (SmsConfirmCanvas.loadInt(saveKeys[2]) == 1) {
			hasSave3 = true;
		} else
			hasSave3 = false;
		gameMode2 = 0;

		enterScreen(46);

		setFullScreenMode(true);

		if (payment == null) {
			try {
				payment = new Payment(Main.instance);

			} catch (Exception e) {
				System.out.println("mqqsms 创建失败");
			}
		}
	}

	public void startGameThread() {
		Logger.log(" create shell list ");
		Logger.log(" create map ");
		Logger.log(" run game ... ");

		comboCount = 0;

		new Thread(this).start();
	}

	public void exitApp() {
		Main.instance.destroyApp(true);
	}

	public void run() {

		while (!exitRequested) {

			// Any canvas size other than 208 x 208 counts as a small screen.
			if (getWidth() == 208 && getHeight() == 208) {
				smallScreen = false;

			} else {
				smallScreen = true;
			}
			frameStartTime = System.currentTimeMillis();

			repaint();

			serviceRepaints();

			// wait until the 80 ms frame is over, or the clock went back
			while (true) {
				try {
					// Screens 55 and 56 sleep an extra 20 ms on each poll.
					if (screenState == 55 || screenState == 56) {
						Thread.sleep(20L);
					}
					Thread.sleep(10L);

				} catch (InterruptedException ex) {
				}

				Thread.yield();
				if (!(System.currentTimeMillis() < frameStartTime + 80L && System
						.currentTimeMillis() >= frameStartTime)) {
					break;
				}
			}
		}

		exitApp();
		if (!exitRequested) {
			if (getWidth() == 208 && getHeight() == 208) {
				smallScreen = false;

			} else {
				smallScreen = true;
			}
			frameStartTime = System.currentTimeMillis();
			for (;;) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				repaint();
			}
		}
		exitApp();

	}

	public void hideNotify() {
		inputText = "hideNotify";
		// Losing focus on screen 10 finishes loading and moves to screen 11; every other screen
		// only finishes loading.
		if (screenState == 10) {
			finishLoad();
			enterScreen(11);
		} else {
			finishLoad();
		}
	}

	public void showNotify() {
		errorMessage = "showNotify";
		// Screens 6, 7, 22, 97, 103 and 104 re-prepare the stage when shown again, and screen 11
		// finishes its load.
		if (screenState != 7 && screenState != 104 && screenState != 6
				&& screenState != 103 && screenState != 22
				&& screenState != 97) {
			if (screenState == 11)
				finishLoad();
		} else {
			prepareStage(0, -1);
		}
	}

	public static void loadHudImages2() {
		// Each image loads only while its field is null, so repeated calls reuse what is already
		// loaded.
		if (panelImage == null) {
			panelImage = loadImage("/win_str.png");
		}
		if (iconSheet == null) {
			iconSheet = loadImage("/win_num.png");
		}
		if (buttonImage == null) {
			buttonImage = loadImage("/anniu.png");
		}
	}

	public static void loadButtonImages() {
		if (buttonImage == null) {
			buttonImage = loadImage("/anniu.png");
		}
		if (bgImage3 == null) {
			bgImage3 = loadImage("/gameNew1.png");
		}
	}

	public static void releaseImages3() {
		if (cursorActor != null) {
			// The freed shell is returned, but the field is cleared anyway so that the actor is
			// not released twice.
			cursorActor = deactivateActor(cursorActor.shellId);
			cursorActor = null;
		}
		if (hudIconB != null) {
			hudIconB = deactivateActor(hudIconB.shellId);
			hudIconB = null;
		}
		if (hudIconC != null) {
			hudIconC = deactivateActor(hudIconC.shellId);
			hudIconC = null;
		}
		if (hudIconD != null) {
			hudIconD = deactivateActor(hudIconD.shellId);
			hudIconD = null;
		}
		if (bossActor != null) {
			bossActor = deactivateActor(bossActor.shellId);
			bossActor = null;
		}
		if (hudActor != null) {
			hudActor = deactivateActor(hudActor.shellId);
			hudActor = null;
		}
		if (effectActor != null) {
			effectActor = deactivateActor(effectActor.shellId);
			effectActor = null;
		}
		if (dialogImage != null) {
			dialogImage = null;
		}
		if (buttonImage != null) {
			buttonImage = null;
		}
		for(int i=0;i<cardImages.length;i++){
			if(cardImages[i] != null){
				cardImages[i] = null;
			}
		}
		for(int i=0;i<digitImages.length;i++){
			if(digitImages[i] != null){
				digitImages[i] = null;
			}
		}
		if (cursorImage != null) {
			cursorImage = null;
		}
		if (iconImage != null) {
			iconImage = null;
		}
		if (bgImage3 != null) {
			bgImage3 = null;
		}
		if (helpImage != null) {
			helpImage = null;
		}
		if (bgSprite != null) {
			bgSprite = null;
		}
		if (bgImage3 != null) {
			bgImage3 = null;
		}
		if (iconSheet != null) {
			iconSheet = null;
		}
	}
}
