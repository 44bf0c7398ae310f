import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Almost every field here is static, so its value belongs to the class and not to one canvas.
 * Creating a new GameCanvas does not reset these fields, and any value left from an earlier
 * session stays until code assigns it again. Because the class implements Runnable, an instance
 * can be handed to a Thread as the body of its loop.
 */
public class GameCanvas extends Canvas
		implements Runnable, GameCallback {

	/**
	 * Each mask is a single bit: 32 = 1<<5, 128 = 1<<7, 2048 = 1<<11 and 8192 = 1<<13. They can be
	 * OR-ed together and each still tested on its own with &. The final modifier fixes only the
	 * array reference, so the elements can still be written.
	 */
	public final int[] keyMasks = { 32, 128, 2048, 8192 };

	/**
	 * This array has exactly one slot, and that slot stays null until something stores an array in
	 * it. Read pageData[0] only after it has been filled.
	 */
	public static byte[][] pageData = new byte[1][];

	public static boolean gameRunning;

	/**
	 * There are 18 entries, so valid indices run from 0 to 17. Paths repeat, which means several
	 * indices load the same resource, and editing one entry does not change the others that share
	 * its text. The final modifier fixes only the reference, so the elements stay writable.
	 */
	public static final String[] resourcePaths2 = { "/b1_1",
			"/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1",
			"/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1",
			"/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2",
			"/b1_1", "/b1_2" };

	/**
	 * This is a blank static final, so Java requires a static initializer of this class to assign
	 * it exactly once, and it cannot change afterwards. The same rule applies to every static
	 * final below that is declared without a value.
	 */
	public static final byte[] spriteFlags;

	public static final String[] gliFileNames;

	public static final int resourceFileCount;

	public static SpriteSet[] gliFiles;

	public static SpriteSet currentStage2;

	public static Cell[] cells;

	public static byte[] levelData2;

	public static int[] scratchInts;

	public static short[] actorBounds;

	public static int cellCount;

	public static Board[] actors;

	/**
	 * The short arrays here and below hold values from -32768 to 32767. Any int index stored in
	 * them must stay at or below 32767, because a larger value cast to short wraps negative (32768
	 * becomes -32768).
	 */
	public static short[] nextActorIndex;

	public static short[] prevActorIndex;

	public static int activeListHead;

	public static int freeListHead;

	public static short[] drawNextIndex;

	public static int drawCursor;

	public static int[] slotGenerations;

	public static int activeActorCount;

	public static int gameMode;

	public static boolean soundEnabled;

	public static boolean needsReload;

	public static int menuIndex4;

	public static short[] levelIndices;

	public static byte[] levelBytes;

	public static short[][] levelGrid;

	public static byte[][][] levelLayers;

	public static int currentMapIndex;

	public static int mapFrameIndex;

	public static int mapFrameTime;

	public static int focusActorId;

	public static Board focusActor;

	public static boolean levelReady;

	public static byte selectedCursor;

	public static byte pendingAction;

	public static byte selectedCol;

	public static byte flagByte;

	public static int focusIndex2;

	public static int phase;

	public static int selectedRow;

	public static int focusX;

	public static int focusY;

	public static int cameraX;

	public static int cameraY;

	public static int cameraMinX;

	public static int cameraMaxX;

	public static int cameraMinY;

	public static int cameraMaxY;

	public static int dragStartX;

	public static int dragStartY;

	public static short[] counters;

	public static boolean paused;

	public static boolean dragActive;

	public static int actorSlotCount;

	public static int[] actorFlags;

	public static short[] shortTable;

	public static String[] stringCache;

	public static int playerLevel;

	public static boolean exitRequested2;

	public static int levelCap;

	public static short[] actorSlotIndex;

	public static long[] longTable;

	public static short[] auxShorts;

	public static short[] auxShortsB;

	public static int frameCount;

	public static int pendingActorId;

	public static boolean helpShown2;

	public static int scrollOffset;

	public static int cursorFrame;

	/**
	 * This is an instance field, so each canvas keeps its own back buffer image. By contrast,
	 * hudImage, panelImage and the other Image fields declared static are shared by all canvases.
	 */
	public Image backBuffer;

	public static boolean isMainMenu;

	public int gridOffset;

	public int animFrame;

	public static boolean hintsEnabled;

	public static boolean exitRequested;

	public static Runtime runtime;

	public static long frameStartTime;

	public static boolean bonusActive;

	public static Image hudImage;

	public static boolean running;

	/**
	 * This field starts as an empty string rather than null, so it can be appended to or have its
	 * length taken before any input arrives.
	 */
	public String inputText = "";

	public static final int[] comboLimits;

	public static int levelIndex;

	public static boolean hasSavedGame;

	public static int elapsedTicks;

	public static final short[][][] levelData;

	public static final short[][][] levelDataAlt;

	public static final short[][][] mapFlags;

	public static Image panelImage;

	public static Image iconSheet;

	public static Image bgImage3;

	public static Image fadeImageWhite;

	public static Image fadeImageRed;

	public static boolean needsWarning;

	public static String[] dialogTexts;

	public static boolean tooltipShown;

	public static int screenCenterX;

	public static int loadStep;

	public static int animStep;

	public static int blinkFrame;

	public static int fadeOffset;

	public static int cameraX2;

	public static boolean gameOver;

	public static boolean shakeActive;

	public static long lastTickMillis;

	public static boolean isScrolling;

	public static int scrollSpeed;

	public static int scrollStep;

	public static int scrollOffset2;

	public static boolean isFlashing;

	public static long lastBlinkMillis;

	public static long lastAnimMillis;

	public static long lastStepMillis;

	public static boolean cleared;

	public static int[] highScores;

	public static int gameTick;

	public static int countdown;

	public static GameTimer clock;

	public static int menuOffsetY;

	public static int menuSpeed;

	public static int[] hudValues;

	public static int menuIndex;

	public static int animFrame4;

	public static int menuIndex5;

	public static String[] statusLines;

	public static int hintTimer;

	public static int menuSpacing;

	public static boolean paused2;

	public static boolean helpShown;

	public static boolean wasPressed;

	/**
	 * Both start at 1 rather than at Java's default of 0 for int fields.
	 */
	public int menuColumns = 1;

	public int menuRows = 1;

	public static int frameCounter;

	public static int hudMargin;

	public static int[] dirDeltas;

	public static int frameCounter2;

	public static int targetFps;

	public static int bombCount;

	public static int bounceTicks;

	public static long blinkTime;

	public static boolean blinkToggle;

	public static long animTime;

	public static int animFrame3;

	public static GameTimer gameTimer;

	public static int loadedCount;

	/**
	 * This is a blank instance final, so every constructor path must assign it exactly once. It
	 * can differ between instances but is fixed for the life of one canvas. The other instance
	 * finals declared without a value follow the same rule.
	 */
	public final int canvasMargin;

	public static Image cursorImage2;

	public static Image bgImage2;

	public static Image bgImage;

	public static Image marqueeImage;

	public static Image buttonImage;

	public static Image buttonImage2;

	public static int levelStep;

	public static int cursorStep;

	public static int lineSpacing;

	public static int scrollLimit;

	public static int[] ringPattern;

	public static int[] altRingPattern;

	public static boolean loadingDone;

	public static int hintPulse;

	public final int maxLives;

	public static int fadeTimer;

	public static long frameStart;

	public static int pendingScore;

	public static int slideSpeed;

	public static int randomIndex;

	public static Image dialogImage;

	public static Image wallImage;

	public static Image helpImage;

	public static Image cursorImage;

	public static boolean continueAvailable;

	public static boolean isReady;

	private boolean useTouch;

	private int pressCount;

	private int bannerSpacing;

	private int stepTicks;

	private boolean soundOn;

	public int[] cameraOffsets;

	public static long blinkLastTime;

	public static boolean blinkOn;

	public byte bgMode;

	public static Board cursorActor;

	public static Board hudIconB;

	public static Board hudIconC;

	public static Board hudIconD;

	public static Board ghostActor;

	public static Board hudIconF;

	public static Board bossActor;

	public static Board hudActor;

	public static Board effectActor;

	public static boolean[] keyHeld;

	public static byte menuIndex3;

	public static short bannerX;

	public static short bannerY2;

	public static short energyBar;

	public static boolean energyDone;

	public static byte energyLives;

	public static boolean energyToggle;

	public static short bannerOffset;

	public static boolean bannerDone;

	public static byte animSpeed;

	public static boolean barToggle;

	public static byte[] saveBuffer;

	public static byte saveSlot;

	public static boolean newRecord;

	public static short bgX;

	public static short bgY;

	public short[][] spawnPoints;

	public short bonusTimer;

	public short hitCount;

	public short checksum;

	public short levelTimer;

	public short instanceOffset;

	public short messageTimer;

	/**
	 * This field is per instance and stays null until it is assigned. Unlike the static fields,
	 * each canvas can hold its own generator.
	 */
	public Random random;

	public int hudMode;

	public boolean showHelp;

	public boolean gameOver2;

	public byte difficulty;

	public byte blinkCounter;

	public boolean active;

	public static Image menuBackground;

	public static Image[] cardImages;

	public static String[] buttonLabels2;

	public int animFrame2;

	public static final String[] emptyStrings;

	public static int helpPage2;

	public static int aboutPage;

	public static Image[] digitImages;

	public static String[] modeLabels;

	public short screenOffset;

	public static String[] creditLines;

	public static int helpPage;

	public static short panelX;

	public static short buttonRowY;

	public static short panelAlpha;

	public static short panelY;

	public byte hintFrame;

	public boolean fastMode;

	public byte settingsIndex;

	public byte shakeChoice;

	public byte volume;

	public short waveTimer;

	public short waveCount;

	public int bonusCount;

	public static int bonusStep;

	public static int cursorPos;

	public int cursorIndex;

	public static int[] cellScores;

	public int[] hitScores;

	public static int combo;

	public static int screenState;

	public static int chainCount;

	public static byte fadeMode;

	/**
	 * The field is static, so one Graphics reference is shared by all instances, and the last
	 * assignment wins.
	 */
	public static Graphics screenGraphics;

	public static int moveCount;

	public static int dropCount;

	public int lastKeyCode;

	public boolean smallScreen;

	public static boolean tutorialOn;

	public static boolean autoPlay;

	public int lastStatus;

	public static int bannerHeight;

	public static int currentStage;

	public static String[] menuLabels;

	public static int cursorX;

	public static int menuSelection;

	public static int cursorBlink;

	public static boolean pendingBuy;

	public static boolean buyPending;

	public static int pressTimer;

	public String[] titleStrings;

	public static int difficulty2;

	public static Image worldImage;

	public static Image arrowImage;

	public static String[] wrappedLines;

	public static int scrollOffset3;

	public static String[] helpLines;

	public static long lastScrollTime;

	public static byte hudAlpha;

	public static int helpCursor;

	public static int helpLineCount;

	public static int confirmAction;

	public static int confirmState;

	public static int panelHeight2;

	public static int selectedStage;

	public static boolean isHelpShown;

	public static int dialogState;

	public static int[] colorPalette;

	public static int colorIndex;

	public static int menuDelay;

	public static int bottomLine;

	public static int fadeAlpha2;

	public static int frameStep;

	public final int[][] menuBoxes;

	public final int[][] shopItems;

	public static int gameMode2;

	public int bubbleFrame;

	public final int[][] bubblePositions;

	public int menuSelection2;

	public int focusIndex;

	public boolean dirty;

	public static int displayLevel;

	public static String statusText;

	public static String[] mapNames;

	public static int maxLevel;

	public static int rmsLevel;

	public static int mapIndex;

	public static int defaultLevel;

	public static int panelOffset;

	public static int lifeCount2;

	public static int savedScore;

	public static String rankRecordName;

	public static byte[] rankBuffer;

	public final int buttonWidth2;

	public final int leftButtonX;

	public final int buttonY;

	public final int buttonWidth;

	public final int[][] buttonPositions;

	public static int enemyMagnetActiveCount;

	public static boolean isInvincible;

	public static int upgradePoints;

	public static int propPoints;

	public static byte[] extraData;

	public boolean hasFocus;

	public DialogBox dialog;

	private PaymentHelper payment;

	public String[] propInfoLines;

	public String propInfoText;

	public final String versionCode;

	public final String buildNumber;

	public final String productCode;

	public static byte inputMode;

	public static int frameIndex;

	public byte fontSize;

	public int textOffset;

	public static long lastTick;

	public static boolean outOfItems;

	public static int comboCount;

	public static boolean isStarted;

	public static Image[] bubbleImages;

	public static Image[] upgradeImages;

	public static Image iconImage;

	public static String errorMessage;

	public final int maxScore;

	public static final Font font;

	public static final Font smallFont;

	public static final int lineGap;

	public static Image frameImage;

	public static byte touchMode;

	public static byte stateGame;

	public static byte stateHelp;

	public static byte stateAbout;

	public static byte stateRank;

	public static byte statePause;

	public static int stateResult;

	public static int clickCount;

	public static int stateSave;

	public static int stateBuy;

	public static int stateWin;

	public static int stateCredit;

	public static boolean stateInited;

	public static SpriteSet[] spriteSets;

	public static Image[] spriteImages;

	public static int fadeOut;

	public static String pendingText;

	public static final Font titleFont;

	public static final Font boldFont;

	public static short[] waveOffsets;

	public static boolean[] gridMarked;

	public static boolean gridReady;

	public static boolean gridVisible;

	public static byte[] keyBuffer;

	public static String[] nameSlots;

	public static String[] nameList;

	public static String blankLine;

	public static String defaultProfile;

	public static String[] packedTexts;

	public static int keysDown;

	public static int keysPressedNow;

	public static int keysReleasedNow;

	public static int keysHeldPrev;

	public static int keyHoldCount;

	public static int keyFrames;

	public static int keyState;

	private static int[] cellIndices;

	private static int queueHead;

	private static int queueTail;

	public static boolean isGameOver;

	public static byte[] itemCosts;

	public static String[] buttonLabels;

	public static byte[] flags;

	public static boolean levelLoaded;

	public static short[][] trainingSteps;

	public static int bonusPoints;

	public static boolean hintShown;

	public static Board effect;

	public static short[][] mapLayout;

	public static Image[] digitImages2;

	public static final int[] speedTable;

	public static int worldIndex;

	public static Image numberSprite;

	public static Image hintSprite;

	public static Image helpHintImage;

	public static Image controlImage;

	public static Image bgSprite;

	public static Image shopImage;

	public static byte[][][] mapData;

	public static final int[] fieldBounds;

	public static boolean isLoaded;

	public int arrowFrame;

	public static int highlightIndex;

	public static int flashTimer;

	public static int targetIndex;

	public static int progressStep;

	/**
	 * One stream is shared by all instances, so any code that reads from it advances the same
	 * position.
	 */
	public static DataInputStream resourceStream;

	public static int hoverIndex;

	/**
	 * The field is private and static, so every instance shares a single Player reference.
	 * Assigning a new Player replaces the only reference held to the old one.
	 */
	private static Player bgMusic;

	public static String[] resourcePaths;

	public static int animTick;

	public static boolean inGame;

	public static int atkBonus;

	public static int animTimer;

	public static int bonusC;

	public static int bonusD;

	public static int bonusE;

	public static int bonusF;

	public static int bonusG;

	public static int bonusH;

	public static int[] bonusCounts;

	public static int lastScore;

	public static long startTime;

	public static byte frameSlot;

	public static boolean flashActive;

	public static long lastTickTime2;

	public static int shotCount;

	public static int chainTimer;

	public static int blinkFrame2;

	public static boolean blinkOn2;

	public static byte fadeStep;

	public static int showTime;

	public static int dropCounter;

	public static int currentCell;

	public static int cursor;

	public static int posCol;

	public static int flashOffset;

	public static int digitFrame;

	public static int digitOffset;

	public static boolean countdownShowing;

	public static int countdown2;

	public static boolean isDialogOpen;

	public static long lastTickTime;

	public static byte[] stageData;

	public static byte[] gateRecordData;

	public static byte[] itemRecordData;

	private static boolean resourcesReady;

	private static boolean bought1;

	private static boolean hasSave3;

	private static String[] saveKeys;

	private int[] pending;

	public static final Font infoFont;

	public static final int fontHeight;

	public static final int charWidth;

	public String[] helpTexts;

}
