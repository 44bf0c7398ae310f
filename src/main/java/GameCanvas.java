/*
 * Runs the whole game on one canvas: the loop in run repaints about every 80 ms, and each paint
 * turns the queued key snapshots into per-frame presses before drawing the current screen. Screens
 * change only through enterScreen, which records the screen being left, resets the shared slide,
 * fade and counter state and loads or drops that screen's images. During play, updateGame moves
 * the cursor and swaps gems, updates a pool of 64 Board shells kept on linked free and active
 * lists, and ends the level once enough goal gems are collected. Progress, the ranking and
 * purchase flags live in record stores, and a payment dialog reports back through onSuccess and
 * onFailure, which read screenState and purchaseKind.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Almost every field here is static, so its value belongs to the class and not to one canvas.
 * Creating a new GameCanvas does not reset these fields, and any value left from an earlier
 * session stays until code assigns it again. Because the class implements Runnable, an instance
 * can be handed to a Thread as the body of its loop.
 *
 * Screen state machine for the game: almost all state is static and shared, and enterScreen
 * switches screens. Each screen's draw method also advances that screen's animation, so every
 * paint is one animation frame.
 *
 * Full-screen canvas for the whole game. paint() both draws and advances each screen: it
 * dispatches on screenState, and most cases also read keys and switch screens. The canvas
 * registers itself as listener on the SMS dialog it creates.
 *
 * All helpers here are static and share Board.cells, a 9 by 7 grid read as [row][column], with
 * actors holding the gem for each index stored in it.
 */
public class GameCanvas extends Canvas
		implements Runnable, GameCallback {


	/**
	 * Key flags of the keys 1, 3, 7 and 9 as keyCodeToFlag gives them (digit d maps to 1 << (4 +
	 * d), so 1 gives 32 and 9 gives 8192). updateGame tests entry i and hands index i to useItem,
	 * and counters[i] lets each item fire only once per level.
	 */
	public final int[] keyMasks = { 32, 128, 2048, 8192 };

	public static byte[][] pageData = new byte[1][];

	public static boolean gameRunning;

	/**
	 * Base paths of the music resources; playMusic appends .wav and loads the entry at its track
	 * index. Every playMusic call in this class passes track 0, so only the first entry is ever
	 * heard, looping without end.
	 */
	public static final String[] musicTracks = { "/b1_1",
			"/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1",
			"/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1",
			"/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2",
			"/b1_1", "/b1_2" };

	/**
	 * Sprite set files loaded while a level loads, one per loadLevelStep call from step 3 on.
	 * gliFiles is sized to match in the static block, so each name added here also adds one
	 * loading step.
	 */
	public static final String[] gliFileNames;

	/**
	 * Loaded sprite sets, parallel to gliFileNames; a slot is null until loadGliFile fills it.
	 * enterScreen(9), enterScreen(106), unloadLevel(true) and the upgrade screen's back key clear
	 * them again, each time together with cells[i].sprite of the same index.
	 */
	public static SpriteSet[] gliFiles;

	public static SpriteSet currentStage2;

	/**
	 * Cells read from /a.bin by loadLevelData, one per entry. An entry whose flag byte has bit
	 * 0x80 set shares the very Cell object of the entry named by its low 7 bits, so clearing a
	 * shared cell's sprite clears it for both entries.
	 */
	public static Cell[] cells;

	public static byte[] levelData2;

	public static int[] scratchInts;

	/**
	 * Four shorts per static actor id. Offsets 0 and 1 are x and y in pixels, which activateActor
	 * shifts left by 8 into the fixed point of posX and posY; getActorBounds copies all four so
	 * updateActors can test them against viewRect.
	 */
	public static short[] actorBounds;

	public static int cellCount;

	/**
	 * Pool of 64 reusable Board shells made once in initActors. A shell is on exactly one of the
	 * active list or the free list, linked through nextActorIndex and prevActorIndex, and its
	 * shellId equals its array index.
	 */
	public static Board[] actors;

	/**
	 * Forward link of whichever list a shell is on, -1 at the end. activateActor and
	 * deactivateActor relink only the one shell they move and its neighbours, so both lists stay
	 * consistent after every call.
	 */
	public static short[] nextActorIndex;

	public static short[] prevActorIndex;

	/**
	 * First shell of the active list, -1 when no actor is active. activateActor pushes new shells
	 * here, so the active list runs newest first.
	 */
	public static int activeListHead;

	/**
	 * First shell of the free list, -1 when all 64 shells are in use; activateActor then returns
	 * null.
	 */
	public static int freeListHead;

	/**
	 * Links of the depth-sorted draw list that drawActors rebuilds on every frame; the values mean
	 * nothing outside that call.
	 */
	public static short[] drawNextIndex;

	/**
	 * Shell to visit next during a walk. updateActors stores the next link here before calling
	 * update, so an actor that deactivates itself during its own update does not cut the walk
	 * short.
	 */
	public static int drawCursor;

	/**
	 * Current id of the dynamic actor in each shell, always negative. It starts at -(64 + shell)
	 * and drops by 64 each time such an actor leaves the shell, while -id & 0x3f stays equal to
	 * the shell index: shell 5 holds -69, then -133, then -197.
	 */
	public static int[] slotGenerations;

	public static int activeActorCount;

	public static boolean soundEnabled;

	public static boolean needsReload;

	public static int mainMenuChoice;

	public static short[] levelIndices;

	public static byte[] levelBytes;

	public static short[][] levelTable;

	public static byte[][][] levelGrid;

	/**
	 * Index of the map script being played into levelBytes, levelTable, levelGrid and
	 * levelIndices, -1 when none. Once it is set, updateActors starts the script on its next call.
	 */
	public static int currentMapIndex;

	/**
	 * Frame of the running map script: -1 before startMapScript, then counted up by updateActors
	 * until it reaches levelIndices[currentMapIndex], when endMapScript runs.
	 */
	public static int mapFrameIndex;

	/**
	 * Time of the running map script, raised by 3 on each frame together with mapFrameIndex.
	 */
	public static int mapFrameTime;

	/**
	 * Static actor id that endMapScript flags with 0x40 and returns to the free list; -1 when
	 * none.
	 */
	public static int focusActorId;

	public static Board focusActor;

	/**
	 * Set while a map script runs; together with sceneActive it makes updateActors drive scripted
	 * actors, clear the keys each frame and let the left soft key skip the script.
	 */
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

	/**
	 * Uses of items 0 to 3 in the current level. updateGame fires an item only while its counter
	 * is 0 and then raises it, and unloadLevel sets all four back to 0 for the next level.
	 */
	public static short[] counters;

	public static boolean paused;

	public static boolean dragActive;

	/**
	 * Number of static actors in the loaded level; it sizes actorSlotIndex, actorFlags and
	 * actorBounds. initActors sets it to 0, so those arrays start empty.
	 */
	public static int actorSlotCount;

	/**
	 * Flag word per static actor. updateActors spawns an idle actor when bit 0x10 is set or its
	 * bounds meet viewRect, unless bit 4 or 0x400 is set; skipMapScript sets 0x400 on actors a
	 * script removes and endMapScript sets 0x40 on the focus actor.
	 */
	public static int[] actorFlags;

	public static short[] shortTable;

	public static String[] stringCache;

	public static int playerLevel;

	public static boolean exitRequested2;

	public static int levelCap;

	/**
	 * Shell holding each static actor, or -1 while it has none. findActorSlot reads it for ids 0
	 * and up, deactivateActor sets the entry back to -1, and loadLevelStep reallocates it at step
	 * 99.
	 */
	public static short[] actorSlotIndex;

	public static long[] longTable;

	public static short[] auxShorts;

	public static short[] auxShortsB;

	public static int frameCount;

	public static int pendingActorId;

	public static boolean helpShown2;

	public static int scrollOffset;

	public static int cursorFrame;

	public Image backBuffer;

	public static boolean onPlayScreen;

	public int gridOffset;

	public int animFrame;

	public static boolean hintsEnabled;

	public static boolean exitRequested;

	public static Runtime runtime;

	public static long frameStartTime;

	public static boolean bonusActive;

	public static Image hudImage;

	public static boolean running;

	public String inputText = "";

	/**
	 * Levels per world in story play: finishing the level with index comboLimits[world] - 1 moves
	 * play on to the next world on the result screen 107.
	 */
	public static final int[] comboLimits;

	public static int levelIndex;

	public static boolean hasSavedGame;

	public static int elapsedTicks;

	/**
	 * Level table per world. Row levelIndex holds the goal gem count at [1], the time in seconds
	 * at [3], and at [4] to [7] the four item slots, 0 when the item may be used and -1 when
	 * locked. loadTexts fills only the current world's entry.
	 */
	public static final short[][][] levelData;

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

	/**
	 * How much of the 205-pixel time bar is used up, from 0 for a full bar to -205 for an empty
	 * one; drawOverlay draws 205 + timeBarOffset pixels.
	 */
	public static int timeBarOffset;

	/**
	 * Lowered by 3 on each bar step once the bar is empty; at -55 or less on the play screen
	 * updateLogic treats the time as up.
	 */
	public static int timeUpDelay;

	/**
	 * Set by the time item; while set, updateLogic keeps the bar still and updateTimers keeps both
	 * timers paused until the item's time has passed.
	 */
	public static boolean timeFrozen;

	public static boolean vibrationOn;

	public static long lastTickMillis;

	public static boolean isScrolling;

	public static int scrollSpeed;

	public static int scrollStep;

	public static int scrollOffset2;

	public static boolean isFlashing;

	public static long lastBlinkMillis;

	public static long lastAnimMillis;

	public static long lastStepMillis;

	/**
	 * Set by startStepTimer to hand the bar to advanceSlider, which takes four 100 ms steps and
	 * clears it again on the fourth.
	 */
	public static boolean cleared;

	/**
	 * Five best challenge results, highest first once paintTimeUpScreen has sorted them.
	 * saveCounts writes each with DataOutputStream.write, which keeps only the low 8 bits, so a
	 * value survives a save and load only within 0 to 255.
	 */
	public static int[] highScores;

	public static int gameTick;

	public static int countdown;

	/**
	 * Second timer running alongside gameTimer; updateGame reads it for the seconds taken when a
	 * level is won.
	 */
	public static GameTimer clock;

	public static int menuOffsetY;

	public static int menuSpeed;

	public static int[] hudValues;

	public static int menuIndex;

	public static int animFrame4;

	public static int pauseChoice;

	public static String[] statusLines;

	public static int hintTimer;

	public static int menuSpacing;

	public static boolean paused2;

	public static boolean helpShown;

	public static boolean wasPressed;

	public int menuColumns = 1;

	public int menuRows = 1;

	public static int frameCounter;

	public static int hudMargin;

	public static int[] dirDeltas;

	public static int frameCounter2;

	public static int targetFps;

	/**
	 * Bombs left on the '#' key in this level; loadLevelStep sets 2, and the play screen lowers it
	 * by one per use, never below 0.
	 */
	public static int bombCount;

	public static int bounceTicks;

	public static long blinkTime;

	public static boolean blinkToggle;

	public static long animTime;

	public static int animFrame3;

	/**
	 * Level countdown. updateLogic reads its remaining time for the time bar and the time-up test;
	 * the pause, menu and purchase code pause, stop, reset or extend it.
	 */
	public static GameTimer gameTimer;

	public static int loadedCount;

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

	private int bannerY;

	private int bannerSpacing;

	private int menuIndex2;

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

	public static int helpPage2;

	public static int gatePaid;

	public static Image[] digitImages;

	public static String[] modeLabels;

	public short screenOffset;

	public static String[] creditLines;

	public static int helpPage;

	public static short panelX;

	public static short buttonRowY;

	public static short panelAlpha;

	public static short panelY;

	public byte lifeCount;

	public boolean fastMode;

	public byte settingsIndex;

	public byte shakeChoice;

	public byte volume;

	public short waveTimer;

	public short waveCount;

	public int scoreTotal;

	public static int bonusStep;

	public static int cursorPos;

	public int cursorIndex;

	public static int[] cellScores;

	public int[] hitScores;

	public static int loadPercent;

	/**
	 * Current screen number, changed only through enterScreen. paint dispatches on it each frame,
	 * and onSuccess and onFailure read it to tell which purchase a reply is for.
	 */
	public static int screenState;

	public static int chainCount;

	/**
	 * Screen left by the last enterScreen call, narrowed to a byte. updateState reads it so the
	 * load that follows the logo (screen 46) leads to the music question.
	 */
	public static byte previousScreen;

	/**
	 * Graphics of the paint in progress, stored at the start of paint. Every static draw helper
	 * draws through it, so they may only be called during a paint.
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

	public static int totalPoints;

	public static String[] menuLabels;

	public static int cursorX;

	public static int menuSelection;

	public static int cursorBlink;

	public static boolean pendingBuy;

	public static boolean buyPending;

	public static int pressTimer;

	public String[] titleStrings;

	public static int startChoice;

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

	/**
	 * Game mode chosen on the mode menu: 0 story, 1 challenge, 2 tutorial. Most screens branch on
	 * it for texts, timers and scoring.
	 */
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

	/**
	 * World of the saved story progress; together with mapIndex 0 it counts as no save on the
	 * start menu.
	 */
	public static int rmsLevel;

	public static int mapIndex;

	/**
	 * Saved story score; saveGameData writes it to the score store and loadGameData reads it back.
	 */
	public static int defaultLevel;

	public static int panelOffset;

	public static int lifeCount2;

	public static int savedScore;

	public static String rankRecordName;

	public static byte[] rankBuffer;

	public final int buttonHeight;

	public final int leftButtonX;

	public final int buttonY;

	public final int buttonWidth;

	public final int[][] buttonPositions;

	public static int enemyMagnetActiveCount;

	public static boolean upgradeEditMode;

	/**
	 * Points of the pool not yet spent on the upgrade screen; each upgrade level moves one point
	 * from here into bonusCounts.
	 */
	public static int upgradePoints;

	/**
	 * Size of the upgrade point pool: 1, or 12 once the points are bought. saveGameData stores it
	 * as byte 2 of the progress record.
	 */
	public static int propPoints;

	public static byte[] extraData;

	public boolean hasFocus;

	public SmsConfirmCanvas dialog;

	private Payment payment;

	public String[] propInfoLines;

	public String propInfoText;

	public final String versionCode;

	public final String buildNumber;

	public final String productCode;

	public static byte itemsPaid;

	public static int purchaseKind;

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

	public static short[] waveOffsets;

	public static boolean[] gridMarked;

	public static boolean musicOn;

	public static boolean gridVisible;

	public static byte[] gameDataBuffer;

	public static String[] nameSlots;

	public static String[] nameList;

	public static String blankLine;

	public static String defaultProfile;

	public static String[] packedTexts;

	/**
	 * Key flags held as of the last updateKeys call.
	 */
	public static int keysDown;

	/**
	 * Flags that went down since the last frame; isKeyDown tests only these, so a held key reports
	 * once.
	 */
	public static int keysPressedNow;

	public static int keysReleasedNow;

	public static int keysHeldPrev;

	public static int keyHoldCount;

	public static int keyFrames;

	/**
	 * Live key flags, changed by keyPressed and keyReleased as events arrive and queued as
	 * snapshots for paint.
	 */
	public static int keyState;

	private static int[] keyQueue;

	private static int queueHead;

	private static int queueTail;

	public static boolean isGameOver;

	public static byte[] itemCosts;

	public static String[] buttonLabels;

	public static byte[] flags;

	public static boolean inTraining;

	public static short[][] trainingData;

	public static int bonusPoints;

	public static boolean hintShown;

	public static Board effect;

	public static short[][] tutorialTable;

	/**
	 * World art loaded by loadLevelImages; only indexes 1, 3 and 8 are filled, and drawBackground
	 * and paintHud draw them.
	 */
	public static Image[] digitImages2;

	public static int worldIndex;

	public static Image numberSprite;

	public static Image hintSprite;

	public static Image helpHintImage;

	public static Image controlImage;

	public static Image bgSprite;

	public static Image shopImage;

	public static byte[][][] mapData;

	public static boolean isLoaded;

	public int arrowFrame;

	public static int highlightIndex;

	public static int flashTimer;

	public static int targetIndex;

	public static int progressStep;

	public static DataInputStream resourceStream;

	public static int hoverIndex;

	private static Player bgMusic;

	public static String[] resourcePaths;

	public static int animTick;

	public static boolean inGame;

	public static int timeToolLevel;

	public static int arrowBombLevel;

	public static int typeBombLevel;

	public static int showHintLevel;

	public static int bonusE;

	public static int spiteTimeLevel;

	public static int stageBoxLevel;

	public static int stageBombLevel;

	/**
	 * Points spent on each upgrade button, 0 to 3 each; the upgrade level fields change in step
	 * with these entries.
	 */
	public static int[] bonusCounts;

	public static int lastScore;

	public static long startTime;

	public static byte frameSlot;

	public static boolean flashActive;

	public static long lastTickTime2;

	public static int shotCount;

	public static int chainTimer;

	public static int blinkFrame2;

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

	/**
	 * Purchase flags: bought0 opens all items, bought1 the 12-point pool, bought2 the activation
	 * of the remaining levels and challenge mode. The constructor reads each from its saved key.
	 */
	private static boolean bought1;

	private static boolean bought2;

	private static String[] saveKeys;

	private int[] pending;

	public static final int fontHeight;

	public static final int charWidth;

	public String[] helpTexts;

	public static boolean sceneActive;
	public static short[] viewRect;
	public static short introTimer;

	public static int upgradeChoice;
	public static int nextScreen2;
	public static byte phase2;
	public static boolean refreshPending;
	public static int modeIndex;
	public static int randomBombLevel;
	private static boolean bought0;
   public static Image menuFrame;
   public static int aboutScroll;
  public static int cursorY;
  public static long[] breakTime;
  public int scrollX;
  public String statusMessage = "";
  public static boolean redrawPending;
  public static int paintTimer;
  public static String[] pauseItems;
  public static boolean confirmMenuShown;
  public int choiceX = 1;
  public int choiceY = 1;
  public static int drawEndX;
  public static int pendingLevel;
  public static int pendingStage;
  public static int pendingWorld;
  public int levelWidth;
  public static int scrollY;
  public static int mapRow;
  public static int mapCol;
  public static int facingDir;
  public static final int bottomOffset;
  public static int bgColor;
  public static int lastValue;
  public static int displayWorld;
  public static int displayStage;
  public static boolean onPedestal;
    public static String[] textTable;
    public static int hudY;
    public static int effectX;
    public static int effectY;
    public static boolean blinking;
    public static byte effectType;
    public static int effectSpeed;

    /**
     * Record store of progress in one 9-byte record: world, level and point pool in bytes 0 to 2
     * and the four extraData bytes from byte 5.
     */
    private static final String GAME_DATA_STORE = "GameData";
    /**
     * Record store of one 4-byte int, the story score written from defaultLevel.
     */
    private static final String SCORE_STORE = "score";

    public static SpriteSet spriteSet;

    public static int boxCount;

    public static byte boxNum;

    public static int guide;

    public static int guideBaseY;

    public static Image manual;

    public static boolean bOpFlag2;

    public static String[] messageLines;

    public static int scorePerEnemy;

    public static boolean bAbout;
    public static String[] menuStrings;
    public static String[] helpStrings;
    public boolean itemBought;
    public static Image overlayImage;
    public int x;
  public static SpriteSet levelSprite;
  public static byte[] mapGrid;
  public static short[] tileIds;
  public static byte[] tileFlags;
  public static short[][] layerData;
  public static byte[][][] collisionData;
  public static int selectedIndex;
  public static Board selectedPiece;
  public static boolean pieceSelected;
  /**
   * Row and column of the first chosen gem of a swap, -1 when none; the two To fields hold the
   * second gem once a swap starts.
   */
  public static byte swapFromRow;
  public static byte swapFromCol;
  public static byte swapToRow;
  public static byte swapToCol;
  public static int swapIndex;
  /**
   * 0 when no swap runs, 1 while two gems swap, 2 while they swap back after making no line.
   */
  public static int swapState;
  public static int spareCounter;
  public static int spareValue;
  public static short[] objectIds;
  public static String[] levelTexts;
  public static long[] objectTimes;
  public static short[] objectXs;
  public static short[] objectYs;
  public static int eventCount;
  public static boolean eventPending;
  public int tick;
  public static Image backgroundImage;
  public static int bonusScore;
  public static Image offscreenImage;
  public static int bottomPanelOffset;
  public static int topPanelOffset;
  public static boolean levelCleared;
  public static boolean pauseFlag;
  public static long pauseTime;
  public static int timeLeft;
  public static int timeLimit;
  public static int refreshCount;
  public static long lastUpdateTime;
  public int[] workArray;
  public short stateId;
  public static int pressedKey;
  public static boolean hasPlayerControl;
  public static int score;
  public static Image effectImage;
  public static int totalScore;
  public static int waitFrames;
  public static int cycle;
  public static int trainingStep;
  public static boolean hintSkipped;
  public static final int[] levelCounts;
  public static Image scoreSprite;
  public static int tickRate;
  public static int layoutMode;
  public static long hintStartTime;
  public static byte hintFrame;
  public static long blinkStartTime;
  public static int effectPhase;
  public static int pendingCount;
  private int[] scratch;
    public int frame;
    public static Image bufferImage;
    public static int stepCount;
    public static boolean isPaused;
    public static int bestScore;
    public static int counter;
    public int spriteX;

	static {
		// Only the four outer slots exist here; loadTexts loads the current world's table on
		// demand, so the entry of a world not yet loaded is null.
		levelData = new short[4][][];
		comboLimits = new int[] { 10, 10, 10, 10 };
		levelCounts = new int[] { 10, 10, 10, 10 };
		gliFileNames = new String[] { "/gem.png" };
		gliFiles = new SpriteSet[gliFileNames.length];
		// The small system font used by menus, labels and text wrapping; fontHeight, charWidth and
		// bottomOffset are taken from it right below.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		// Width of one full-width ideograph, used to place Chinese labels: the shop's bought
		// notice starts at (208 - 3 * charWidth) / 2 to centre three characters.
		charWidth = font.charWidth('\u4e2d');
		bottomOffset = fontHeight;
		// RMS record names of the three purchases: all items, the point pool, the activation
		saveKeys = new String[] { "payItem", "payPoints", "payGate" };
		rankRecordName = "rank";
		cellScores = new int[5];
		highScores = new int[5];
		// the bounce of a panel once it has slid in; it rests on the last entry
		hudValues = new int[] { 0, -8, -12, -8, 0, 4, 0 };
		// how far the ground band of the play screen rises while time stands still
		dirDeltas = new int[] { 0, 4, 8, 12, 16, 20 };
		bonusCounts = new int[8];
		// Four bytes saved at offsets 5 to 8 of gameDataBuffer. -1 means the item's opening notice
		// is still due; paintUpgradeMenu sets an entry to 0 once it has shown that notice.
		extraData = new byte[] { -1, -1, -1, -1 };
		// Nine bytes: five of header and the four of extraData, exactly the size saveGameData
		// fills.
		gameDataBuffer = new byte[9];
		gateRecordData = new byte[1];
		itemRecordData = new byte[1];
		// Ring buffer of key state snapshots; with six slots and one kept empty to tell full from
		// empty, at most five snapshots wait between frames.
		keyQueue = new int[6];
		counters = new short[4];
		cardImages = new Image[0];
		digitImages = new Image[0];
		// Lines of the shop screen 200: unlock all items, buy upgrade points, and the number of
		// points bought.
		menuLabels = new String[] { "开启全部道具", "购买升级点数", "(12点)" };
		pauseItems = new String[] { "继续游戏", "游戏帮助", "返回主菜单" };
		// World names for the world select screen, indexed by displayLevel 0 to 3.
		mapNames = new String[] { "翠绿森林", "炽热沙漠", "冰雪高原", "神秘星空" };
		statusText = "选择世界";
		// Main menu items in the order paintMainMenu maps to screens 104, 6, 22, 103, 97 and 60.
		menuStrings = new String[] { "开始游戏", "游戏帮助", "关于游戏", "游戏设置", "排行榜", "退出游戏" };
		// Mode menu items; the chosen index becomes gameMode2, so 0 is story, 1 challenge and 2
		// the tutorial.
		modeLabels = new String[] { "故事模式", "挑战模式", "教学模式" };
		// Help text, one short line per entry; paintTextPage shows seven at a time, and the pause
		// screen's help view scrolls its first line up to 38, so the text must keep at least 45
		// entries.
		helpLines = new String[] { "【游戏目标】", "在时间用完之前,", "收集够本关要求的", "宝物宝石就能过关。",
				"宝物宝石会闪光,", "消除它就算收集一个,", "屏幕上方显示", "已收集数/目标数。", "",
				"【基本玩法】", "方向键或2、4、6、8", "移动光标。", "按5键或确认键选中", "一颗宝石,再把光标",
				"移到相邻的宝石上", "按5键,两颗宝石", "就会交换位置。", "交换后横向或纵向", "有三颗以上同色宝石",
				"连成一线就会消除,", "否则宝石换回原位。", "上方的宝石落下,", "新宝石从顶部补充,",
				"再次连成一线就是", "连锁,得分更高。", "", "【道具】", "按#键使用炸弹,", "炸开光标周围的宝石,",
				"每关有两颗。", "1键时间停止,", "3键箭头炸弹,", "7键宝石提示,", "9键同色炸弹,", "每关各用一次。",
				"没有开启的道具", "不能使用。", "过关后可在道具升级", "界面用点数升级道具,", "按*键进入道具商店。",
				"连续消除同色宝石,", "该颜色的保护神会", "释放魔法技能。", "", "【按键】", "左软键:暂停菜单",
				"右软键:返回", "", "【挑战模式】", "在故事模式中激活", "游戏后开放,60秒内", "消除越多排名越高。" };
	}

	/**
	 * Unlinks the actor shell from the active list and returns it to the free
	 * list.
	 */
	public static Board deactivateActor(int shellId) {
		try {
			// A shell that is already free gives null and nothing changes, so a second call for
			// the same shell is ignored.
			if (!actors[shellId].isInUse()) {
				return null;
			}
			// A static actor's lookup entry is cleared so that getActor can activate it again
			// later.
			int actorId = actors[shellId].actorId;
			if (actorId >= 0) {
				actorSlotIndex[actorId] = -1;
			} else {
				// dynamic actors advance the generation kept above the low 6 bits
				slotGenerations[shellId] -= 64;
			}
			// Unlink from the active list: the neighbour before (or the head when there is none)
			// skips this shell, and the neighbour after points back past it.
			if (prevActorIndex[shellId] >= 0) {
				nextActorIndex[prevActorIndex[shellId]] = nextActorIndex[shellId];
			} else {
				activeListHead = nextActorIndex[shellId];
			}
			if (nextActorIndex[shellId] >= 0) {
				prevActorIndex[nextActorIndex[shellId]] = prevActorIndex[shellId];
			}
			// Push onto the front of the free list, so the shell just freed is the first one
			// activateActor hands out again.
			prevActorIndex[shellId] = -1;
			nextActorIndex[shellId] = (short) freeListHead;
			if (freeListHead >= 0) {
				prevActorIndex[freeListHead] = (short) shellId;
			}
			freeListHead = shellId;
			activeActorCount--;
			// The trace reports the active count after the removal, both ids and the position in
			// whole pixels, posX >> 8.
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
		// For id -69 this gives 69 & 63 = 5. The id stays valid only while shell 5 carries
		// generation -69; once that actor is freed the shell holds -133 and the old id gives -1.
		int shellId = -actorId & 0x3f;
		if (actorId == slotGenerations[shellId]) {
			return shellId;
		}
		return -1;
	}

	/**
	 * Finds the actor for an id. A static id with no shell is activated here with a cleared state,
	 * so callers can fetch static actors without spawning them first; a stale dynamic id gives
	 * null, and so does a static id when no shell is free.
	 */
	public static Board getActor(int actorId) {
		int slot = findActorSlot(actorId);
		if (slot < 0) {
			if (actorId >= 0) {
				return activateActor(actorId, true);
			}
			return null;
		}
		return actors[slot];
	}

	/**
	 * Starts map script currentMapIndex: levelBytes gives the number of actors in it and
	 * levelTable their ids. Every active actor first loses its script index, so only the listed
	 * ones are driven by updateScripted afterwards.
	 */
	public static void startMapScript() {
		for (int shell = activeListHead; shell >= 0; shell = nextActorIndex[shell]) {
			actors[shell].scriptIndex = -1;
		}
		mapFrameIndex = 0;
		mapFrameTime = 0;
		// Each listed actor is fetched, activated if needed, keeps its current frame in
		// savedScriptFrame and runs the script's first frame at once.
		for (int i = 0; i < levelBytes[currentMapIndex]; i++) {
			Board actor = getActor(levelTable[currentMapIndex][i]);
			actor.scriptIndex = i;
			actor.scriptTime = 0;
			actor.savedScriptFrame = actor.scriptFrame;
			actor.scriptFrame = 0;
			actor.updateScripted();
		}
		// Frame 0 has already run, so the script goes on at frame 1 and time 3, the same step of 3
		// that updateActors adds per frame.
		mapFrameIndex = 1;
		mapFrameTime = 3;
		if ((focusActor.getFlags(8) & 8) == 0) {
			levelReady = true;
		}
		levelReady = true;
	}

	/**
	 * Ends the map script and clears its state. The focus actor, if it has a shell, is flagged
	 * 0x40 and returned to the free list; sceneActive and pendingActorId are reset so the next
	 * frame runs normal updates.
	 */
	public static void endMapScript() {
		currentMapIndex = -1;
		mapFrameIndex = -1;
		short shell = actorSlotIndex[focusActorId];
		if (shell >= 0) {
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
			// levelGrid holds each listed actor's keyframes as 8-byte records.
			byte[] frames = levelGrid[currentMapIndex][i];
			// Offset of the last record: with 24 bytes it is (3 - 1) * 8 = 16.
			int last = (frames.length / 8 - 1) * 8;
			byte frameFlags = frames[last + 7];
			// Bit 4 of byte 7 removes the actor; flag 0x400 then keeps updateActors from spawning
			// it again.
			if ((frameFlags & 4) != 0) {
				deactivateActor(actor.shellId);
				actorFlags[actor.actorId] |= 0x400;
			} else {
				// Byte 1 is the animation, bit 1 of byte 7 the horizontal flip, and bytes 3 to 4
				// and 5 to 6 the big-endian x and y in pixels, shifted into the fixed point of
				// posX and posY.
				int animation = frames[last + 1] & 0xff;
				actor.flipX = (frameFlags & 1) == 1;
				actor.setAction(animation);
				actor.posX = combineBytes(frames[last + 3], frames[last + 3 + 1]) << 8;
				actor.posY = combineBytes(frames[last + 5], frames[last + 5 + 1]) << 8;
			}
		}
		// endMapScript runs only after the loop, because it sets currentMapIndex to -1 and the
		// loop indexes the tables with it.
		refreshActors(true);
		endMapScript();
	}

	/**
	 * Puts the camera at the origin with open bounds and no focus point; resetActors calls it on
	 * every level unload.
	 */
	public static void resetCamera() {
		cameraMinX = 0;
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

	/**
	 * Returns every shell to the free list and forgets all static actor placements and the map
	 * script. resetActorList runs first so dynamic ids still in use are retired; viewRect is
	 * emptied so no static actor meets it until it is set again.
	 */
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

	/**
	 * One update of all active actors, the running map script and the spawning of static actors;
	 * updateGame calls it once per play frame.
	 */
	public static void updateActors() {
		Object unusedRef = null;
		if (sceneActive && levelReady) {
			// Flag 65536 is the left soft key, which skips the whole script. Every key state is
			// then cleared on each scripted frame, so code running later in the frame sees no key.
			if (isKeyDown(65536)) {
				skipMapScript();
			}
			resetKeys();
		}
		int shell = activeListHead;
		// A pending refresh is applied before the walk, so actors update against the refreshed
		// state.
		if (refreshPending) {
			applyRefresh();
		}
		for (; shell >= 0; shell = drawCursor) {
			drawCursor = nextActorIndex[shell];
			Board actor = actors[shell];
			// During a script an actor listed in its table follows the script; any other actor,
			// and every actor outside a script, runs its own update.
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
		// A script set since the last frame starts now; a running one advances one frame and 3
		// time units and ends after levelIndices[currentMapIndex] frames.
		if (currentMapIndex >= 0) {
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
			// An idle static actor comes back when flagged 0x10 or when its bounds meet viewRect,
			// unless flag 4 or 0x400 is set; the actor named by pendingActorId comes back unless
			// flagged 0x400. reset is false, so the shell keeps the state it had.
			if (actorSlotIndex[i] < 0
					&& (((flags & 0x10) != 0 || RectUtil.intersects(viewRect,
							getActorBounds(i, Board.tmpBounds)))
							&& (flags & 4) == 0 && (flags & 0x400) == 0 || pendingActorId == i
							&& (flags & 0x400) == 0)) {
				activateActor(i, false);
			}
		}
		refreshActors(true);
		// frameCount counts update frames from 0 after each resetActors.
		frameCount++;
	}

	/**
	 * Backdrop of the play screen, and also where the play timers run: on screen 10 it calls
	 * updateLogic on every paint, and while time is frozen updateTimers keeps both timers paused
	 * until the item's time has passed.
	 */
	public void drawBackground() {
		// Integer.MIN_VALUE is 0x80000000, black at half alpha, laid over the whole 208 by 208
		// area first.
		fillTranslucent(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
		switch (0) {
		case 0:
			screenGraphics.setColor(7280128);
			screenGraphics.fillRect(0, 0, 208, 208);
			// World art from loadLevelImages: image 8 stacked 11 times down the left edge and
			// image 1 four times down the right edge.
			for (int i = 0; i < 11; i++) {
				screenGraphics.drawImage(digitImages2[8], 0,
						i * digitImages2[8].getHeight(), 20);
			}
			for (int i = 0; i < 4; i++) {
				screenGraphics.drawImage(digitImages2[1],
						208 - digitImages2[1].getWidth(),
						i * digitImages2[1].getHeight(), 20);
			}
			// Image 3 repeated 24 times along the bottom; anchor 33 is BOTTOM | HCENTER, and
			// dirDeltas[frameCounter2] lifts the band by up to 20 pixels while time is frozen.
			for (int i = 0; i < 24; i++) {
				screenGraphics.drawImage(digitImages2[3],
						i * digitImages2[3].getWidth(),
						208 - dirDeltas[frameCounter2], 33);
			}
			if (onPlayScreen) {
				updateLogic();
				if (timeFrozen) {
					// The bonus is 5000 per level of timeToolLevel plus one, so 0 gives 5000 and 2
					// gives 15000.
					updateTimers((timeToolLevel + 1) * 5000);
				}
			}
			break;
		case 1:
			if (onPlayScreen) {
				updateLogic();
				if (timeFrozen) {
					updateTimers((timeToolLevel + 1) * 5000);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one play frame: the backdrop, all active actors in depth order, then drawOverlay on
	 * top. Actors with a negative depth are left out.
	 */
	public void drawActors(Graphics graphics) {
		graphics.setClip(0, 0, 208, 208);
		drawBackground();
		// build a draw list sorted by depth
		int sortedHead = -1;
		// Insertion sort into a list through drawNextIndex: each shell goes before the first shell
		// of equal or greater depth, so lower depths are drawn first and end up underneath.
		for (int shell = activeListHead; shell >= 0; shell = nextActorIndex[shell]) {
			int depth = actors[shell].depth;
			if (depth >= 0) {
				int cursor = sortedHead;
				int previous = -1;
				for (; cursor >= 0 && actors[cursor].depth < depth; cursor = drawNextIndex[cursor]) {
					previous = cursor;
				}
				if (previous < 0) {
					sortedHead = shell;
				} else {
					drawNextIndex[previous] = (short) shell;
				}
				// cursor is -1 when the new shell goes last.
				drawNextIndex[shell] = (short) cursor;
			}
		}
		drawCursor = sortedHead;
		int drawn = 0;
		// drawCursor walks the sorted list; updateActors reuses the field, but only within its own
		// walk.
		while (drawCursor >= 0) {
			actors[drawCursor].draw(graphics);
			drawCursor = drawNextIndex[drawCursor];
		}
		drawOverlay();
	}

	/**
	 * Copies the four bound values of static actor actorId into bounds and returns that array, so
	 * a caller can reuse one scratch array, as updateActors does with Board.tmpBounds.
	 */
	public static short[] getActorBounds(int actorId, short[] bounds) {
		Logger.check(actorId >= 0, "actorID must not be less than 0");
		bounds[0] = actorBounds[actorId * 4];
		bounds[1] = actorBounds[actorId * 4 + 1];
		bounds[2] = actorBounds[actorId * 4 + 2];
		bounds[3] = actorBounds[actorId * 4 + 3];
		return bounds;
	}

	public static boolean isBlocked(int x, int y) {
		return false;
	}

	/**
	 * Builds the canvas and loads what the menus need. initActors runs first because it creates
	 * the timers and actor arrays that the loaders and enterScreen rely on; loadLevelData reads
	 * /a.bin and the texts, then loadGameData and loadProgress read the record stores.
	 */
	public GameCanvas() {

		// Fixed layout values for the 208 by 208 play area, which paint centres on the display.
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
		// A fixed seed, so this Random yields the same sequence on every run.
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
		// Per-row step by which drawRankingScreen counts each ranking value up from 0, larger for
		// higher places.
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

		// Four upgrade buttons 42 pixels apart from x 24: they sit at x 24, 66, 108 and 150, all
		// at y 38.
		leftButtonX = 28 - 4;
		buttonY = 38;
		buttonWidth = 42;
		buttonHeight = 52;
		buttonPositions = new int[][] { { leftButtonX, buttonY },
				{ leftButtonX + 1 * buttonWidth, buttonY },
				{ leftButtonX + 2 * buttonWidth, buttonY },
				{ leftButtonX + 3 * buttonWidth, buttonY } };
		versionCode = "75";
		buildNumber = "005";

		productCode = "Z600";
		fontSize = 4;
		maxScore = 268435455;
		pending = new int[3];

		helpTexts = new String[] { "在故事模式中\n试玩后激活游\n戏才可以进入\n此模式\n", "" };
		initActors();
		loadLevelData();
		loadGameData();
		loadProgress();
		// A stored value of exactly 1 marks a purchase as made; any other value counts as not
		// made.
		if (SmsConfirmCanvas.loadInt(saveKeys[0]) == 1) {
			bought0 = true;
		} else
			bought0 = false;
		if (SmsConfirmCanvas.loadInt(saveKeys[1]) == 1) {
			bought1 = true;
		} else
			bought1 = false;
		if (SmsConfirmCanvas.loadInt(saveKeys[2]) == 1) {
			bought2 = true;
		} else
			bought2 = false;
		gameMode2 = 0;

		// The logo screen; paintFadeTransition moves on from it to the menu loading screen 90.
		enterScreen(46);

		// Full-screen mode gives the canvas the whole display, which paint needs for the 56 and 16
		// pixel margins around the 208 by 208 area.
		setFullScreenMode(true);

		// Purchases go through this object; if creating it throws, it stays null and only a
		// message is printed.
		if (payment == null) {
			try {
				payment = new Payment(Main.instance);

			} catch (Exception e) {
				System.out.println("mqqsms 创建失败");
			}
		}
	}

	/**
	 * Starts the frame loop: run executes on the new thread and repaints until exitRequested is
	 * set.
	 */
	public void startGameThread() {
		Logger.log(" create shell list ");
		Logger.log(" create map ");
		Logger.log(" run game ... ");

		comboCount = 0;

		new Thread(this).start();
	}

	/**
	 * Asks the MIDlet to destroy itself; true means the request is unconditional.
	 */
	public void exitApp() {
		Main.instance.destroyApp(true);
	}

	/**
	 * Frame loop of about 12.5 frames a second: each pass repaints, waits in serviceRepaints until
	 * paint has finished, then sleeps until 80 ms have passed since the frame began.
	 */
	public void run() {

		while (!exitRequested) {

			// smallScreen is set whenever the canvas is not exactly 208 by 208.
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
					// Screens 55 and 56 sleep 30 ms per check instead of 10.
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

		// exitApp runs once exitRequested has ended the loop.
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

	/**
	 * Called when the canvas leaves the display. Music always stops, and during play (screen 10)
	 * the game goes to the pause screen 11, whose enterScreen case also pauses both timers.
	 */
	public void hideNotify() {
		inputText = "hideNotify";
		if (screenState == 10) {
			stopMusic();
			enterScreen(11);
		} else {
			stopMusic();
		}
	}

	/**
	 * Called when the canvas is shown again. Music restarts only on the menu screens 7, 104, 6,
	 * 103, 22 and 97, and the pause screen keeps it stopped.
	 */
	public void showNotify() {
		errorMessage = "showNotify";
		if (screenState != 7 && screenState != 104 && screenState != 6
				&& screenState != 103 && screenState != 22
				&& screenState != 97) {
			if (screenState == 11)
				stopMusic();
		} else {
			playMusic(0, -1);
		}
	}

	/**
	 * Loads the result screen's images: panelImage holds label strips a quarter of its height
	 * each, iconSheet the digits and buttonImage the soft key labels. enterScreen calls this on
	 * every screen change, so each image loads once and is reused.
	 */
	public static void loadHudImages2() {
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

	/**
	 * Soft key image and the gameNew1 picture, loaded on the way into the pause screen and while
	 * the menus load.
	 */
	public static void loadButtonImages() {
		if (buttonImage == null) {
			buttonImage = loadImage("/anniu.png");
		}
		if (bgImage3 == null) {
			bgImage3 = loadImage("/gameNew1.png");
		}
	}

	/**
	 * Frees the HUD actors' shells and drops screen images before a level loads. deactivateActor
	 * returns the actor, so each field briefly holds it again before it is set to null.
	 */
	public static void releaseImages3() {
		if (cursorActor != null) {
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
		// cardImages and digitImages are empty arrays from the static block, so these loops only
		// act if the arrays are replaced.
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

   /**
    * Switches to screen newState. Shared fade, menu, counter and dialog state is reset first, then
    * the switch loads or drops what the new screen needs. paint reads the new state on the next
    * frame, so a call in the middle of a paint only changes what later frames draw.
    */
   public static void enterScreen(int newState) {
      // Start values shared by several screens: panelOffset for the ending scroll, bottomLine and
      // fadeAlpha2 for updateFadeIn.
      panelOffset = 0;
      lifeCount2 = 0;
      bottomLine = 199;
      fadeAlpha2 = 199;
      flashActive = false;
      fadeTimer = 0;
      // Must run before screenState is overwritten so previousScreen holds the screen being left. The
      // byte cast keeps states up to 127 intact; the highest state handled here is 118.
      previousScreen = (byte)screenState;
      screenState = newState;
      chainCount = 0;
      pauseChoice = 0;
      isGameOver = false;
      countdownShowing = false;
      isDialogOpen = false;
      maxLevel = 0;
      if (helpImage != null) {
         helpImage = null;
      }

      isLoaded = false;
      if (dialogTexts != null) {
         dialogTexts = null;
      }

      // Loaded on every switch, so the result screens always find their images.
      loadHudImages2();
      resetMenuState();
      // onPlayScreen is true only on screen 10; it makes drawBackground and paintHud run the timer
      // logic.
      if (screenState == 10 || screenState == 10 && worldIndex == 0 && levelIndex == 0) {
         onPlayScreen = true;
      } else {
         onPlayScreen = false;
      }

      dialogState = 0;
      colorIndex = 0;
      menuDelay = 0;
      upgradeChoice = 0;
      upgradeEditMode = false;
      resetCounters();
      resetGameFlags();
      resetScrollState();
      resetMenuState();

      // The counted-up ranking values start again from 0 on every screen.
      for(int i = 0; i < 5; ++i) {
         cellScores[i] = 0;
      }

      Board.chainLength = 0;
      Board.matchCount = 0;
      isGameOver = false;
      switch(newState) {
         // Help: first page and the scroll arrow image.
         case 6:
            helpPage = 0;
            if (arrowImage == null) {
               arrowImage = loadImage("/gs_go.png");
            }
            break;
         // Main menu: its music starts again when music is on.
         case 7:
            continueAvailable = false;
            isReady = false;
            stopMusic();
            if (musicOn) {
               playMusic(0, -1);
            }
            break;
         // Level loading: texts and the level table are reloaded, art of the previous level is
         // dropped and loadLevelStep starts at step 0. The tip shown is a random label from index
         // 76 on in story mode and label 87 in challenge.
         case 9:
            loadTexts();
            loadPercent = 0;
            loadStep = 0;
            releaseImages3();
            Board.turnCounter = 0;
            if (gliFiles != null) {
               for(int i = 0; i < gliFiles.length; ++i) {
                  gliFiles[i] = null;
                  cells[i].sprite = null;
               }
            }

            if (gameMode2 == 0) {
               randomIndex = RandomUtil.nextInt(0, 9);
               setMessage(buttonLabels[76 + randomIndex], 204);
            } else if (gameMode2 == 1) {
               setMessage(buttonLabels[87], 204);
            }

            clearResourcesStub();
            unloadLevelImages();
            unloadUpgradeImages();
            stopMusic();
            clearPages();
            break;
         // Play screen: isStarted records that play has begun.
         case 10:
            isStarted = true;
            break;
         // Pause: both timers are paused while the pause menu shows.
         case 11:
            aboutScroll = 0;
            stopMusic();
            gameTimer.pause();
            clock.pause();
            cursorPos = 0;
            break;
         // Story text pages shown before the world select.
         case 16:
            setMessage(buttonLabels[90], 204);
            loadImages();
            selectedStage = 0;
            panelHeight2 = 0;
            isHelpShown = false;
            break;
         case 22:
            aboutScroll = 0;
            if (arrowImage == null) {
               arrowImage = loadImage("/gs_go.png");
            }

            cursorPos = 0;
            break;
         // The two logo pictures for paintFadeTransition.
         case 46:
            if (fadeImageWhite == null) {
               fadeImageWhite = loadImage("/logo0.png");
            }

            if (fadeImageRed == null) {
               fadeImageRed = loadImage("/logo1.png");
            }
            break;
         // Menu loading: updateState counts loadPercent up from 0.
         case 90:
            loadPercent = 0;
            stopMusic();
            break;
         case 100:
            stopMusic();
            break;
         case 103:
            clearPages();
            break;
         case 104:
            hasSavedGame = false;
            break;
         // World select: in story mode the bubble marks the current world, in challenge the chosen
         // one.
         case 105:
            System.out.println("RMSLevel = " + rmsLevel);
            System.out.println("RMSgateNum = " + mapIndex);
            if (bubbleImages == null) {
               bubbleImages = new Image[8];
            }
            if (bubbleImages[7] == null) {
               bubbleImages[7] = loadImage("/cm_7.png");
            }

            if (gameMode2 == 0) {
               displayLevel = worldIndex;
            } else {
               displayLevel = maxLevel;
            }

            if (worldImage == null) {
               worldImage = loadImage("/gs_world.png");
            }
            break;
         // Upgrade screen: other screens' art is dropped and the upgrade images are loaded.
         case 106:
            loadTexts();
            releaseImages4();
            if (gliFiles != null) {
               for(int i = 0; i < gliFiles.length; ++i) {
                  gliFiles[i] = null;
                  cells[i].sprite = null;
               }
            }

            clearCursorImage();
            loadUpgradeImages();
            if (gameMode2 == 0) {
               // Points left over after all eight spent bonuses, e.g. propPoints 12 with timeToolLevel
               // 3 and arrowBombLevel 2 leaves 7.
               upgradePoints = propPoints - timeToolLevel - arrowBombLevel - typeBombLevel - showHintLevel - randomBombLevel - spiteTimeLevel - stageBoxLevel - stageBombLevel;
               // The very first level shows label 75. Other levels show label 67 from level index
               // 4 on or when continuing a save, label 75 before that, and label 67 after a failed
               // level, which sets needsWarning.
               if (worldIndex == 0 && levelIndex == 0) {
                  setMessage(buttonLabels[75], 174);
                  break;
               }

               if (levelIndex >= 4 || startChoice == 1) {
                  setMessage(buttonLabels[67], 174);
               } else {
                  setMessage(buttonLabels[75], 174);
               }

               if (needsWarning) {
                  setMessage(buttonLabels[67], 174);
                  needsWarning = false;
               }
            } else if (gameMode2 == 1) {
               timeToolLevel = 0;
               arrowBombLevel = 0;
               typeBombLevel = 0;
               showHintLevel = 0;
               randomBombLevel = 0;
               spiteTimeLevel = 0;
               stageBoxLevel = 0;
               stageBombLevel = 0;

               for(int i = 0; i < bonusCounts.length; ++i) {
                  bonusCounts[i] = 0;
               }

               if (bought1) {
                  propPoints = 12;
               } else {
                  propPoints = 1;
               }

               upgradePoints = propPoints;
               setMessage(buttonLabels[67], 204);
            }
            break;
         case 107:
            loadExtraImages();
            break;
         case 109:
            setMessage(buttonLabels[88], 204);
            stopMusic();
            if (menuFrame != null) {
               menuFrame = null;
            }

            stopMusic();
            loadImages();
            break;
         // Story start menu: its frame and cursor images.
         case 110:
            upgradePoints = 0;
            if (menuFrame == null) {
               menuFrame = loadImage("/gameNew.png");
            }
            if (cursorImage == null) {
               cursorImage = loadImage("/gs_go.png");
            }
            break;
         case 111:
            if (arrowImage == null) {
               arrowImage = loadImage("/gs_go.png");
            }
            break;
         case 113:
            setMessage(buttonLabels[101], 204);
            if (arrowImage == null) {
               arrowImage = loadImage("/gs_go.png");
            }
            break;
         case 116:
            stopMusic();
            if (menuFrame != null) {
               menuFrame = null;
            }

            stopMusic();
            loadImages();
            break;
         // Introduction shown before a new story game.
         case 117:
            setMessage(buttonLabels[118], 190);
            stopMusic();
            break;
         // Ending scroll: the soft key image.
         case 118:
            if (buttonImage == null) {
               buttonImage = loadImage("/anniu.png");
            }
      }

   }

   /**
    * Drops the level and its art: unloadLevel(true) frees actors, board and sprite sets, then the
    * world select images, the map data and the back buffer go.
    */
   public void unload() {
      unloadLevel(true);
      releaseImages4();
      mapData = null;
      if (backBuffer != null) {
         backBuffer = null;
      }

   }

   public void onReset() {
   }

   /**
    * Drops the world select and upgrade screen images.
    */
   public static void releaseImages4() {
      if (worldImage != null) {
         worldImage = null;
      }

      for(int i = 0; i < digitImages.length; ++i) {
         if (digitImages[i] != null) {
            digitImages[i] = null;
         }
      }

      for(int i = 0; i < cardImages.length; ++i) {
         if (cardImages[i] != null) {
            cardImages[i] = null;
         }
      }

      if (dialogImage != null) {
         dialogImage = null;
      }

      if (cursorImage != null) {
         cursorImage = null;
      }

   }

   public void playClickSound() {
      Board.playSound(5, 0, 0, 0, false);
   }

   /**
    * Vibrates for time ms, but only when vibration is turned on in the options.
    */
   public static void vibrate(int time) {
      if (vibrationOn) {
         Display.getDisplay(Main.instance).vibrate(time);
      }

   }

   /**
    * Both timers are paused on every call. They are resumed, and timeFrozen cleared, only when at
    * least tick ms have passed since the last resume.
    */
   public static void updateTimers(int tick) {
      gameTimer.pause();
      clock.pause();
      if (System.currentTimeMillis() - lastTickMillis >= tick) {
         timeFrozen = false;
         gameTimer.resume();
         clock.resume();
         lastTickMillis = System.currentTimeMillis();
      }

   }

   /**
    * Timer logic of the play screen, run from drawBackground on every paint: it handles time
    * running out and moves the time bar in steps.
    */
   public void updateLogic() {
      // out of time: offer extra time by SMS, or switch screens in the other mode
      if (timeUpDelay <= -55 && screenState == 10 || gameTimer.getRemaining() == 0L) {
         if (gameMode2 != 1) {
            // Every idle gem switches to its time-out animation; each colour's actions sit in a
            // block of 32, so the action is ACTION_TIME_OUT plus type * 32.
            for(int i = 0; i < Board.ROWS; ++i) {
               for(int j = 0; j < Board.COLS; ++j) {
                  if (Board.cells[i][j] != -2 && Board.cells[i][j] != -1 && actors[Board.cells[i][j]].active && actors[Board.cells[i][j]].isState(Board.IDLE)) {
                     actors[Board.cells[i][j]].setAction(Board.ACTION_TIME_OUT + actors[Board.cells[i][j]].type * 32);
                  }
               }
            }

            // The offer of 60 more seconds: onSuccess adds them on screens 10 and 11, and
            // onFailure goes to the failure screen 93.
            this.dialog = SmsConfirmCanvas.create(208, 208, -6, -7, false, Display.getDisplay(Main.instance));
            this.dialog.setListener(this);
            this.dialog.setActiveMessage("太气人了,明明就要过关了,现在还要重头再来!那么如果再给你60秒就可以轻松通过吗?现在发送短信增加60秒时间，资费2元，需发送短信1条，2元/条（不含通信费）。");
            this.dialog.setDestinationNumber(this.getPropText(this.payment.getCarrier(), 1));
            this.dialog.setPayloadText(this.buildPropInfo(this.payment.getCarrier(), 1, "07", "01"));
            this.dialog.setRequiredCount(1);
            this.dialog.showPayload(null);
         } else {
            // Challenge mode has no extension and goes straight to the time-up screen 112.
            enterScreen(112);
         }
      }

      if (!timeFrozen) {
         // -205 means the bar is empty, the full bar being 205 pixels wide.
         if (timeBarOffset <= -205) {
            isGameOver = true;
            if (cleared) {
               advanceSlider(100);
            } else {
               startStepTimer(100L);
            }
         } else {
            if (cleared) {
               advanceSlider(100);
            } else {
               // Wait between bar updates: the level time spread over 205 / 6 = 34 steps, so a
               // 60-second level waits 60000 / 34 = 1764 ms. startStepTimer sets cleared after
               // that wait, and advanceSlider then takes four 100 ms steps before it refreshes the
               // bar.
               startStepTimer(levelData[worldIndex][levelIndex][3] * 1000 / (Math.abs(205) / 6));
            }

            frameCounter2 = 0;
         }
      } else {
         // While time is frozen the bar stands still; the blink runs and the ground band rises one
         // step per frame up to the last entry of dirDeltas.
         tickBlink(500);
         if (++frameCounter2 >= dirDeltas.length) {
            frameCounter2 = dirDeltas.length - 1;
         }
      }

   }

   public static void updateIdle() {
   }

   public static void resetScrollState() {
      isScrolling = false;
      isFlashing = false;
      scrollSpeed = 1;
      scrollStep = 1;
      scrollOffset2 = 0;
   }

   /**
    * Toggles blinkFrame between 0 and 1 once at least period ms have passed since the last toggle.
    */
   public static void tickBlink(int period) {
      if (System.currentTimeMillis() - lastBlinkMillis >= period) {
         if (++blinkFrame >= 2) {
            blinkFrame = 0;
         }

         lastBlinkMillis = System.currentTimeMillis();
      }

   }

   /**
    * Sets cleared once wait ms have passed since it last did, which hands the next frames to
    * advanceSlider.
    */
   public static void startStepTimer(long wait) {
      if (System.currentTimeMillis() - lastAnimMillis >= wait) {
         cleared = true;
         animStep = 0;
         lastAnimMillis = System.currentTimeMillis();
      }

   }

   public static void advanceSlider(int wait) {
      if (System.currentTimeMillis() - lastStepMillis >= wait) {
         // every fourth step: move on once the bar is empty, else refresh the bar from the timer
         if (animStep == 3) {
            if (timeBarOffset <= -205) {
               // Each decrease of 3 moves timeUpDelay toward the -55 limit that triggers the
               // out-of-time handling in updateLogic.
               timeUpDelay -= 3;
            } else {
               // The bar shrinks in proportion to the time used: with 60000 ms in total and 30000
               // left it is -(205 * 30000 / 60000) = -102.
               timeBarOffset = -(int)(205L * (gameTimer.getTotal() - gameTimer.getRemaining()) / gameTimer.getTotal());
            }

            animStep = 0;
            cleared = false;
         } else {
            ++animStep;
         }

         lastStepMillis = System.currentTimeMillis();
      }

   }

   public void onPointerEvent(int x, int y) {
   }

   /**
    * Ranking panel over the play frame after a challenge: it slides in like the menus and counts
    * each of the five values up to its stored result.
    */
   public void drawRankingScreen() {
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, 208, 208);
      fillTranslucent(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
      this.onPointerEvent(104, 40 + menuOffsetY + hudValues[menuIndex]);
      screenGraphics.setColor(16777215);
      screenGraphics.drawString("名次", 55, 43 + menuOffsetY + hudValues[menuIndex], 20);
      screenGraphics.drawString("个数", 116, 43 + menuOffsetY + hudValues[menuIndex], 20);
      screenGraphics.drawString("排行榜", 104, 18 + menuOffsetY + hudValues[menuIndex], 17);

      int i;
      // Place labels 01 to 05.
      for(i = 1; i < 6; ++i) {
         screenGraphics.drawString(new StringBuffer().append("0").append(i).toString(), 55, 45 + i * 25 + menuOffsetY + hudValues[menuIndex], 0);
      }

      // cellScores[i] grows by hitScores[i] each frame until it reaches highScores[i]: a best of
      // 90 with step 30 shows 30, 60, 90 and then stays at 90. A row equal to this game's nonzero
      // clearedCount is drawn at x 118, the others at x 114.
      for(i = 0; i < 5; ++i) {
         if (highScores[i] == Board.clearedCount && Board.clearedCount != 0) {
            if (gameTick == 0) {
               screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 118, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
            } else if (gameTick == 1) {
               screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 118, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
            }

            gameTick = ++gameTick > 1 ? 0 : gameTick;
         } else {
            screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 114, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
         }
      }

      // The slide-in step shared with the other panels; slideMenu traces its numbers.
      menuOffsetY += menuSpeed;
      menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
      menuSpeed += 10;
      menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
      if (menuOffsetY == 0) {
         menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
      }

   }

   /**
    * Result panel of screen 107. Story shows the seconds taken, the time bonus and the gems
    * cleared; challenge shows the time limit and the gems cleared; both show totalPoints.
    */
   public void drawScoreScreen() {
      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(0, 0, 208, 208);
      fillTranslucent(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
      this.onPointerEvent(104, 40 + menuOffsetY + hudValues[menuIndex]);
      screenGraphics.setColor(0);
      screenGraphics.drawString("成绩", 104, 10 + menuOffsetY + hudValues[menuIndex], 17);
      // panelImage is four label strips stacked, each a quarter of its height; the source y values
      // 0, 15, 30 and 45 pick the strip.
      screenGraphics.drawRegion(panelImage, 0, 30, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 40 + menuOffsetY + hudValues[menuIndex], 17);
      if (gameMode2 == 0) {
         drawNumber(iconSheet, elapsedTicks, 104, 41 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
         screenGraphics.drawRegion(iconSheet, 176, 0, 16, 16, 0, 154, 41 + menuOffsetY + hudValues[menuIndex], 0);
      } else if (gameMode2 == 1) {
         drawNumber(iconSheet, timeLimit, 104, 41 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
         screenGraphics.drawRegion(iconSheet, 176, 0, 16, 16, 0, 154, 40 + menuOffsetY + hudValues[menuIndex], 0);
      }

      if (gameMode2 == 0) {
         screenGraphics.drawRegion(panelImage, 0, 45, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 80 + menuOffsetY + hudValues[menuIndex], 17);
         screenGraphics.drawRegion(panelImage, 0, 15, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 112 + menuOffsetY + hudValues[menuIndex], 17);
      } else if (gameMode2 == 1) {
         screenGraphics.drawRegion(panelImage, 0, 15, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 102 + menuOffsetY + hudValues[menuIndex] - 10, 17);
      }

      screenGraphics.drawRegion(panelImage, 0, 0, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 150 + menuOffsetY + hudValues[menuIndex], 17);
      drawNumber(iconSheet, totalPoints, 104, 150 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
      if (gameMode2 == 0) {
         // timeScore holds the seconds left times 3, so dividing by 3 shows the seconds: 25
         // seconds left give a bonus of 75 and the panel shows 25.
         drawNumber(iconSheet, Board.timeScore / 3, 104, 80 + menuOffsetY + hudValues[menuIndex], 16, -3, 0, screenGraphics);
         drawNumber(iconSheet, Board.clearedCount, 104, 112 + menuOffsetY + hudValues[menuIndex], 16, -3, 0, screenGraphics);
      } else if (gameMode2 == 1) {
         drawNumber(iconSheet, Board.clearedCount, 104, 102 + menuOffsetY + hudValues[menuIndex] - 10, 16, -3, 0, screenGraphics);
      }

      animFrame4 = ++animFrame4 > 3 ? 0 : animFrame4;
      menuOffsetY += menuSpeed;
      menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
      menuSpeed += 10;
      menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
      if (menuOffsetY == 0) {
         menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
      }

      if (buttonImage != null) {
         if (gameMode2 == 1) {
            screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
         } else {
            screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
         }

         // hintTimer falls by menuSpacing each frame and stops at 0, while menuSpacing drops by 10
         // and settles at 2 once below 10.
         hintTimer = (hintTimer -= menuSpacing) < 0 ? 0 : hintTimer;
         menuSpacing = (menuSpacing -= 10) < 10 ? 2 : menuSpacing;
      }

   }
  
  /**
   * Pause screen 11, drawn over the still play frame. It has three views chosen by helpShown and
   * confirmMenuShown: the help text, the pause choices, and a confirmation before going back to
   * the main menu.
   */
  public void paintMenu() {
    screenGraphics.setColor(0xffffff);
    screenGraphics.fillRect(0, 0, 208, 208);
    // 软键图标
    screenGraphics.drawRegion(this.buttonImage, 0, 0x10, 0x1b, 0xf, 0, 1, 0xc1, 0x14);
    // Anchor 40 is BOTTOM | RIGHT, so this label ends at the bottom right corner; 0x14 is TOP |
    // LEFT.
    screenGraphics.drawRegion(this.buttonImage, 0, 0x2e, 0x1b, 0xf, 0, 0xd0, 208, 40);
    
    if (!paused2) {
      if (helpShown) {
        // 显示帮助界面
        onPointerEvent(0x68, 40 + menuOffsetY + hudValues[menuIndex]);
        screenGraphics.setColor(0);
        screenGraphics.drawString("帮助", 90, 14 + menuOffsetY + hudValues[menuIndex], 0);
        
        panelY = 0;
        screenGraphics.setColor(0xffffff);
        screenGraphics.drawString("帮助", 69, 35, 20);
        
        // 下移
        menuOffsetY += menuSpeed;
        menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
        menuSpeed += 10;
        menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
        if (0 == menuOffsetY) {
          menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
        }
        
        screenGraphics.setColor(0);
        for (int y = 0; y < 7; y++) {
          // Seven help lines from aboutScroll; with the stop at 38 the last line read is
          // helpLines[44].
          drawWrappedText(screenGraphics, helpLines[aboutScroll + y], 0x8c, 104, 0x19 + y * 20, 20, 0x11);
        }
        
        if (aboutScroll < 38) {
          screenGraphics.drawImage(arrowImage, 0xc6, 0xbf + arrowFrame, 40);
          arrowFrame = ++arrowFrame < 4 ? arrowFrame : 0;
        }
        // Fire or down scrolls one line per press; up scrolls back, stopping at the first line.
        if (isKeyDown(1048576) || isKeyDown(2)) {
          // 向下滑动
          aboutScroll = ++aboutScroll > 38 ? 38 : aboutScroll;
          System.out.println(new StringBuffer("about_y==").append(aboutScroll).toString());
        } else if (isKeyDown(1)) {
          // 向上滑动
          aboutScroll = --aboutScroll < 0 ? 0 : aboutScroll;
        }
        
        if (this.buttonImage != null) {
          this.screenGraphics.drawRegion(this.buttonImage, 0, 0x2e, 0x1b, 0xf, 0, 0xd0, 208, 40);
          this.screenGraphics.drawRegion(this.buttonImage, 0, 0x10, 0x1b, 0xf, 0, 1, 0xc1, 0x14);
        }
        // The right soft key returns to the pause choices.
        if (isKeyDown(131072)) {
          if (arrowImage != null) {
            arrowImage = null;
          }
          helpShown = false;
          cursorPos = 0;
        }
      } else if (!confirmMenuShown) {
        // 显示暂停菜单
        onPointerEvent(0x68, 40 + menuOffsetY + hudValues[menuIndex]);
        screenGraphics.setColor(0);
        screenGraphics.drawString("暂停", 90, 22 + menuOffsetY + hudValues[menuIndex], 0);
        
        screenGraphics.setColor(255);
        screenGraphics.fillRect(0x3e, 0x41 + pauseChoice * 25 + menuOffsetY + hudValues[menuIndex], 10, 10);
        
        // 暂停菜单选项
        screenGraphics.setFont(font);
        screenGraphics.setColor(0);
        
        for (int y = 0; y < pauseItems.length; y++) {
          screenGraphics.drawString(pauseItems[y], 106, 62 + menuOffsetY + hudValues[menuIndex] + y * 25, 17);
        }
        
        // 下移
        menuOffsetY += menuSpeed;
        menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
        menuSpeed += 10;
        menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
        if (0 == menuOffsetY) {
          menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
        }
        
        // 菜单到位后才响应按键
        if (menuIndex == hudValues.length - 1) {
          // Up or 2 and down or 8 move the marker; it stops at both ends instead of wrapping.
          if (isKeyDown(1) || isKeyDown(64)) {
            pauseChoice = --pauseChoice < 0 ? 0 : pauseChoice;
          }
          if (isKeyDown(2) || isKeyDown(4096)) {
            // pauseChoice is held to 0..2, which matches the three pause choices handled below.
            pauseChoice = ++pauseChoice < 3 ? pauseChoice : 2;
          }
          if (isKeyDown(1048576) || isKeyDown(65536)) {
            System.out.println(new StringBuffer(String.valueOf(pauseChoice)).append("===========").toString());
            // 0 resumes, and the play screen's updateGame starts the timers again on its next
            // frame; 1 opens the help view; 2 asks before leaving.
            switch (pauseChoice) {
              case 0:
                autoPlay = false;
                if (gameTimer.isRunning()) {
                  gameTimer.stop();
                }
                if (clock.isRunning()) {
                  clock.stop();
                }
                stopMusic();
                playMusic(0, -1);
                enterScreen(10);
                break;
              case 1:
                if (arrowImage == null) {
                  arrowImage = loadImage("/gs_go.png");
                }
                helpShown = true;
                break;
              case 2:
                confirmMenuShown = true;
                if (helpImage == null) {
                  helpImage = loadImage("/jiashuyouxi.png");
                }
                break;
            }
          }
          // The right soft key resumes play the same way as choice 0.
          if (isKeyDown(131072)) {
            autoPlay = false;
            resetMenuState();
            if (gameTimer.isRunning()) {
              gameTimer.stop();
            }
            if (clock.isRunning()) {
              clock.stop();
            }
            stopMusic();
            playMusic(0, -1);
            enterScreen(10);
            if (helpImage != null) {
              helpImage = null;
            }
            return;
          }
        }
      } else {
        // Confirmation view: the left soft key unloads the level and goes through screen 90 to the
        // menus; the right soft key returns to the pause choices.
        showBackConfirm(104, 104);
        if (loadingDone) {
          screenGraphics.setColor(0);
          screenGraphics.drawString("是否返回主菜单?", 104, 91, 17);
        }
        
        // 确认返回主菜单
        if (isKeyDown(65536)) {
          unload();
          clearClicks();
          unloadLevelImages();
          isReady = true;
          clearResourcesStub();
          enterScreen(90);
        }
        
        // 取消
        if (isKeyDown(131072)) {
          confirmMenuShown = false;
          if (helpImage != null) {
            helpImage = null;
          }
        }
      }
    }
  }

  // 重置菜单状态
  public static void resetMenuState() {
    // Puts the panel 320 pixels above its place at speed 0, so each panel slides in again;
    // slideMenu shows the timing. The help and confirmation views are closed as well.
    menuOffsetY = -320;
    menuIndex = 0;
    menuSpeed = 0;
    hintTimer = 50;
    menuSpacing = 20;
    paused2 = false;
    helpShown = false;
    confirmMenuShown = false;
  }
  
  /**
   * Time-up screen 112. In challenge mode the left soft key puts the score in the ranking: it
   * replaces the fifth entry only when higher, and five passes of a bubble sort order the entries
   * highest first. The ranking is then saved and the result screen 107 follows.
   */
  public void paintTimeUpScreen() {
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 208, 208);
    fillTranslucent(screenGraphics, 0, 0, 208, 208, 0x80000000);
    screenGraphics.setColor(0xffffff);
    screenGraphics.drawString("时间结束", 104, 94, 17);
    screenGraphics.drawString("确定", 0, 206, 36);
    
    if (isKeyDown(65536)) {
      if (gameMode2 == 1) {
        // 排行榜
        if (GameState.score > highScores[4]) {
          highScores[4] = GameState.score;
        }
        for (int y = 0; y < highScores.length; y++) {
          for (int x = 0; x < highScores.length - 1; x++) {
            if (highScores[x] < highScores[x + 1]) {
              int temp = highScores[x];
              highScores[x] = highScores[x + 1];
              highScores[x + 1] = temp;
            }
          }
        }
      }
      saveProgress();
      enterScreen(107);
      choiceX = 1;
      choiceY = 1;
    }
  }

  /**
   * Top bar of the play screen. Story shows the gems collected and the level's goal, challenge
   * shows the score; both show the '#' bomb count and totalPoints, and on screen 10 the timer and
   * its warnings.
   */
  public void paintHud() {
    redrawPending = true;
    redrawPending = false;

    // frameCounter toggles between 0 and 1 while GameState.shaking is set.
    if (GameState.shaking) {
      frameCounter = ++frameCounter < 2 ? frameCounter : 0;
    } else {
      GameState.shaking = false;
    }

    switch (0) {
    case 0:
      screenGraphics.setColor(0xc65e00);
      screenGraphics.fillRect(48, 0, 0x9d, 20);
      
      this.screenGraphics.drawRegion(this.hintSprite, 19, 0, 14, 14, 0, 25, 19, 0);
      this.screenGraphics.setColor(0xbafe73);
      this.screenGraphics.drawString(new StringBuffer().append("#").append(bombCount).toString(), 95, 0, 20);
      
      if (gameMode2 != 1) {
        // Both numbers are right-aligned (mode 1): the count ends at x 36 and the goal at x 66,
        // with the divider from numberSprite drawn at x 36 between them.
        drawNumber(this.numberSprite, Board.goalGemsCollected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0x1d, 0xfc, 22, 20);
      screenGraphics.setColor(0xbfea02);
      // Anchor 24 is TOP | RIGHT, so the total ends at x 170.
      screenGraphics.drawString(new StringBuffer().append(Math.abs(totalPoints)).toString(), 170, 0, 24);
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    case 1:
      screenGraphics.setColor(0xc65e00);
      screenGraphics.fillRect(48, 0, 121, 28);
      
      screenGraphics.drawImage(this.digitImages2[1], 208 - this.digitImages2[1].getWidth(), this.digitImages2[2].getHeight() + 5, 20);

      screenGraphics.drawRegion(this.digitImages2[6], 150, 0, 15, 14, 0, 110, 8 + frameCounter, 20);
      drawNumber(this.digitImages2[6], totalPoints, 211, 8, 15, -4, 1, screenGraphics);
      screenGraphics.drawImage(this.digitImages2[3], 5, 23, 0);
      screenGraphics.drawRegion(this.hintSprite, 19, 0, 14, 14, 0, 12, 30, 0);
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, Board.goalGemsCollected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    case 2:
      this.screenGraphics.drawImage(this.digitImages2[1], 0, 0, 0);
      for (int scrollX2 = 0; scrollX2 < 2; scrollX2++) {
        screenGraphics.setColor(0xc65e00);
        screenGraphics.fillRect(48, 0, 121, 28);
        screenGraphics.drawImage(this.digitImages2[3], (scrollX2 * digitImages2[3].getWidth()) + 0 + animFrame, 0x127, 0);
      }
      scrollX = --scrollX < -digitImages2[3].getWidth() ? 0 : scrollX;
      animFrame = (animFrame -= 2) < -digitImages2[3].getWidth() ? 0 : animFrame;
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, Board.goalGemsCollected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      drawNumber(this.numberSprite, totalPoints, 211, 8, 10, 0, 1, this.screenGraphics);
      if (onPlayScreen) {
        updateLogic();
        if (timeFrozen) {
          updateTimers((timeToolLevel + 1) * 5000);
        }
      }
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    case 3:
      this.screenGraphics.drawImage(this.digitImages2[1], 0, 0, 0);
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, Board.goalGemsCollected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      drawNumber(this.numberSprite, totalPoints, 180, 10, 10, 0, 1, this.screenGraphics);
      if (onPlayScreen) {
        updateLogic();
        if (timeFrozen) {
          updateTimers((timeToolLevel + 1) * 5000);
        }
      }
      this.screenGraphics.drawImage(this.digitImages2[3], 0, 208 - this.digitImages2[3].getHeight(), 0);
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    }
  }

  public void paintEmpty() {
  }
  
  public static void toggleBlinkTimed(long interval) { // 闪烁
    // Flips blinkToggle once interval ms have passed since the last flip.
    if (System.currentTimeMillis() - blinkTime >= interval) {
    	blinkToggle = !blinkToggle;
      blinkTime = System.currentTimeMillis();
    }
  }

  /**
   * Steps animFrame3 through 0 to 3 once interval ms have passed.
   */
  public static void advanceAnimFrame(long interval) {
    if (System.currentTimeMillis() - animTime >= interval) {
      animFrame3 = ++animFrame3 > 3 ? 0 : animFrame3;
      animTime = System.currentTimeMillis();
    }
  }

  /**
   * A red border that grows inward over four frames: frame 0 is one rectangle at the edge, frame 3
   * two rectangles 2 and 3 pixels in; delay sets the ms per frame.
   */
  public static void drawBorderPulse(int delay) {
    screenGraphics.setColor(0xff0000);
    switch (animFrame3) {
      case 0: screenGraphics.drawRect(0, 0, 207, 207); break;
      case 1:
        screenGraphics.drawRect(0, 0, 207, 207);
        screenGraphics.drawRect(1, 1, 205, 205);
        break;
      case 2:
        screenGraphics.drawRect(1, 1, 205, 205);
        screenGraphics.drawRect(2, 2, 203, 203);
        break;
      case 3:
        screenGraphics.drawRect(2, 2, 203, 203);
        screenGraphics.drawRect(3, 3, 201, 201);
        break;
    }
    
    advanceAnimFrame(delay);
  }

  /**
   * Draws the time left as minutes, a colon and seconds, cyan when color is 1 and red when 0, with
   * a leading 0 drawn 8 pixels left of a single digit. 65000 ms put 0 and 1 at x 88 and 96 and 0
   * and 5 at x 116 and 124, reading 01 : 05.
   */
  public static void drawTimer(int x, int y, int color) {
    if (color == 1) {
      screenGraphics.setColor(0x05d8f7);
      screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 60000).append(" :  ").toString(), 96 + x, 153 - y, 0);
      if ((int) gameTimer.getRemaining() / 1000 % 60 >= 10) {
        screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 1000 % 60).toString(), 116 + x, 153 - y, 0);
      } else {
        screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 1000 % 60).toString(), 124 + x, 153 - y, 0);
      }
    } else if (color == 0) {
      screenGraphics.setColor(0xff0000);
      screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 60000).append(" :  ").toString(), 96 + x, 153 - y, 0);
      if ((int) gameTimer.getRemaining() / 1000 % 60 >= 10) {
        screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 1000 % 60).toString(), 116 + x, 153 - y, 0);
      } else {
        screenGraphics.drawString(new StringBuffer().append((int) gameTimer.getRemaining() / 1000 % 60).toString(), 124 + x, 153 - y, 0);
      }
    }
    if ((int) gameTimer.getRemaining() / 1000 % 60 < 10) {
      if (color == 1) {
        screenGraphics.setColor(0x05d8f7);
        screenGraphics.drawString("0", 124 + x - 8, 153 - y, 0);
      } else if (color == 0) {
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString("0", 124 + x - 8, 153 - y, 0);
      }
    }
    if ((int) gameTimer.getRemaining() / 60000 < 10) {
      if (color == 1) {
        screenGraphics.setColor(0x05d8f7);
        screenGraphics.drawString("0", 96 + x - 8, 153 - y, 0);
      } else if (color == 0) {
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString("0", 96 + x - 8, 153 - y, 0);
      }
    }
  }

  /**
   * Timer and warning border of the play screen. Under 30 seconds, and always in challenge mode,
   * the border pulses and the timer alternates red and cyan, every 200 ms or every 50 ms under 10
   * seconds. Each world draws the timer at its own offset.
   */
  public static void drawCountdownEffects() {
    if (gameTimer.getRemaining() < 30000 || gameMode2 == 1) {
      if (gameTimer.getRemaining() < 10000) {
        toggleBlinkTimed(50L);
        drawBorderPulse(50);
      } else {
        toggleBlinkTimed(200L);
        drawBorderPulse(200);
      }
      if (blinkToggle) {
        switch (worldIndex) {
          case 0: drawTimer(5, -25, 0); break;
          case 1: drawTimer(15, -25, 0); break;
          case 2: drawTimer(20, -25, 0); break;
          case 3: drawTimer(6, -27, 0); break;
        }
      } else {
        switch (worldIndex) {
          case 0: drawTimer(5, -25, 1); break;
          case 1: drawTimer(15, -25, 1); break;
          case 2: drawTimer(20, -25, 1); break;
          case 3: drawTimer(6, -27, 1); break;
        }
      }
    } else {
      switch (worldIndex) {
        case 0: drawTimer(5, -25, 1); break;
        case 1: drawTimer(15, -25, 1); break;
        case 2: drawTimer(20, -25, 1); break;
        case 3: drawTimer(6, -27, 1); break;
      }
    }
  }

  /**
   * Draws number from a strip image with the digits 0 to 9 side by side, each digitWidth wide: the
   * clip shows one cell and the image moves left by digit * digitWidth so that digit lands in it.
   * alignMode 0 writes rightward from x, 1 ends at x writing leftward, 2 centres on x; spacing
   * goes between digits and may be negative.
   */
  public static void drawNumber(Image imgNumber, int number, int x, int y, int digitWidth, int spacing, int alignMode, Graphics g) {
    int digitWidth2 = digitWidth;
    int digitHeight = imgNumber.getHeight();
    String numStr = Integer.toString(number);
    int digit;
    if (alignMode == 0) { // LEFT
      for (int i = 0; i < numStr.length(); i++) {
        digit = numStr.charAt(i) - '0';
        g.setClip(x, y, digitWidth2, digitHeight); // 重要
        g.drawImage(imgNumber, x + (-digit) * digitWidth2, y, 0x0);
        // Left-aligned 307 from x 10 with width 10 and spacing -3 puts the digits at 10, 17 and 24
        // and leaves drawEndX at 31.
        x += digitWidth2 + spacing;
      }
    } else if (alignMode == 1) { // RIGHT
      for (int i = numStr.length() - 1; i >= 0; i--) {
        digit = numStr.charAt(i) - '0';
        int x2 = x - digitWidth2;
        g.setClip(x2, y, digitWidth2, digitHeight); // 重要
        g.drawImage(imgNumber, x2 + (-digit) * digitWidth2, y, 0x0);
        x = x2 - spacing;
      }
    } else if (alignMode == 2) { // CENTER
      // Centring uses the width without spacing: three digits of width 10 start 15 pixels left of
      // x.
      x -= numStr.length() * digitWidth2 / 2;
      for (int i = 0; i < numStr.length(); i++) {
        digit = numStr.charAt(i) - '0';
        g.setClip(x, y, digitWidth2, digitHeight); // 重要
        g.drawImage(imgNumber, x + (-digit) * digitWidth2, y, 0x0);
        x += digitWidth2 + spacing;
      }
    }
    // x now stands just past the last digit, or left of the first when right-aligned, for callers
    // that place something after the number.
    drawEndX = x;
    g.setClip(0, 0, 208, 208); // 重要
  }

  // 清屏
  public void clearScreen(Graphics g, int colorType) {
    // Any colorType other than 0 gives white, so the 0xffffff that paintFadeTransition passes
    // paints white.
    g.setColor(colorType == 0 ? 0x000000 : 0xffffff);
    g.fillRect(0, 0, 208, 208);
  }

  /**
   * Logo screen 46: the first logo on orange while chainCount is under 30, the second on white
   * until 60, then the menu loading screen. paint also adds one to chainCount after each frame, so
   * the count rises by two per frame and each logo lasts about 15 frames.
   */
  public void paintFadeTransition(Graphics g) {
    clearScreen(g, 0xffffff);
    chainCount++;
    if (chainCount < 30) {
      g.setColor(0xff9000);
      g.fillRect(-56, -16, 320, 240);
      g.drawImage(fadeImageWhite, 104, 104, 3);
    } else if (chainCount < 60) {
      g.setColor(0xffffff);
      g.fillRect(-56, -16, 320, 240);
      g.drawImage(fadeImageRed, 104, 104, 3);
    } else {
      enterScreen(90); // 主菜单
      // The logos are shown only once, so their images are dropped as soon as the screen moves on.
      fadeImageWhite = fadeImageRed = null;
      System.gc();
    }
  }

  /**
   * Start values of the slide on screens 111 and 113: pendingScore from 0 with speed 30.
   */
  public static void resetCounters() {
    pendingScore = 0;
    slideSpeed = 0x1e;
    fadeTimer = 0;
  }

  /**
   * Clears the level and stage steps and loadingDone, which showBackConfirm sets again on the
   * screens that test it.
   */
  public static void resetGameFlags() {
    levelStep = 1;
    cursorStep = 1;
    pendingLevel = pendingStage = 0;
    loadingDone = false;
    pendingWorld = 0;
  }

  /**
   * Only sets loadingDone; each caller tests it right after to draw its message box, and the
   * position arguments are not read here.
   */
  public void showBackConfirm(int x, int y) {
    loadingDone = true;
  }

  /**
   * Music question, screen 100, shown once after the logo. The left soft key turns music on with
   * animTick 4, the right soft key turns it off with animTick 0; both go to the menu loading
   * screen 90, which then leads to the main menu.
   */
  public void paintMusicConfirm(Graphics g) {
    // 音乐开关确认
    fillTranslucent(screenGraphics, 0, 0, 208, 208, 0x80ffffff);
    drawBackground(g);
    g.setFont(font);
    g.setColor(0x4bf253);
    g.drawString("是否开启音乐？", 104, 80, 17);
    g.setColor(0);
    g.drawString("(关闭音乐可提高运行速度)", 104, 100, 17);
    g.setColor(0x47d5eb);
    g.drawString("是", 1, 0xcf, 36);
    g.setColor(0xff2b84);
    g.drawString("否", 207, 0xcf, 40);
    if (isKeyDown(65536)) {
      animTick = 4;
      gridVisible = musicOn = true;
      enterScreen(90);
    }
    if (isKeyDown(131072)) {
      animTick = 0;
      gridVisible = musicOn = false;
      enterScreen(90);
    }
    // loadPercent is reset here, so counting starts from 0.
    loadPercent = 0;
  }

  /**
   * Loading screen for 90 (menus) and 9 (a level). On screen 9 loadPercent holds loadLevelStep's
   * step number, which ends at 100, and the level shows as world - stage counted from 1:
   * worldIndex 1 and levelIndex 3 read 2 - 4.
   */
  public void paintLoading(Graphics g, int progress) {
    if (screenState == 90) {
      g.setColor(0xceefff);
      g.fillRect(0, 0, 208, 208);
    } else {
      g.setColor(0xffffff);
      g.fillRect(0, 0, 208, 208);
    }
    drawBackground(g);
    scrollBackground(g);
    if (screenState != 9) {
      screenGraphics.setColor(0);
      screenGraphics.setFont(font);
      screenGraphics.drawString("读取中", 84, 208 - bottomOffset - 10, 17);
      screenGraphics.drawString(new StringBuffer(String.valueOf(loadPercent)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
    } else {
      if (gameMode2 == 1) { // 排行榜
        drawScrollingText(g, 104, 54, false, 1, 5000, 17);
      } else if (gameMode2 != 2) {
        displayWorld = worldIndex + 1;
        displayStage = levelIndex + 1;
        if (gameMode2 != 2) {
          screenGraphics.drawString(new StringBuffer(String.valueOf(loadPercent)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
          screenGraphics.setColor(0xe014ca);
          screenGraphics.drawString(new StringBuffer(String.valueOf(displayWorld)).append(" - ").append(displayStage).toString(), 104, 49, 17);
        }
        drawScrollingText(g, 104, 74, false, 1, 5000, 17);
      }
      screenGraphics.setColor(0);
      screenGraphics.setFont(font);
      screenGraphics.drawString("读取中", 74, 208 - bottomOffset - 10, 17);
      screenGraphics.drawString(new StringBuffer(String.valueOf(loadPercent)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
    }
    if (progress == 100) {
      clearCursorImage();
    }
  }

    /**
     * Draws one frame. Key edges are computed once first, so isKeyDown means pressed since the
     * last frame for every screen drawn here. The translation by (56, 16) centres the 208 by 208
     * area on a 320 by 240 display, since (320 - 208) / 2 = 56 and (240 - 208) / 2 = 16.
     */
    public void paint(Graphics graphics) {
        try {
            screenGraphics = graphics;
            this.updateKeys();
            screenGraphics.translate(56, 16);
            // A wide clip, so the cases may also draw into the margins.
            screenGraphics.setClip(-400, -400, 800, 800);
            // Prints each screen change once.
            if (this.lastStatus != screenState) {
                System.out.println("===================s_gameStatus : " + screenState + "=====================");
            }
            this.lastStatus = screenState;
            switch (screenState) {
                case 1:
                    screenGraphics.setClip(-400, -400, 800, 800);
                    this.paintPressAnyKey(screenGraphics);
                    break;
                case 3:
                    this.paintNoticeScreen(screenGraphics);
                    break;
                case 9:
                    loadPercent = this.loadLevelStep();
                    this.paintLoading(screenGraphics, loadPercent);
                    break;
                // Exit screen 60 on a black display: the left soft key or fire asks the platform
                // to open a page on a thread of its own and exits at once, the right soft key just
                // exits.
                case 60:
                    screenGraphics.translate(0, 0);
                    screenGraphics.setClip(-56, -16, 400, 400);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(-56, -16, 400, 400);
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    screenGraphics.drawImage(hudImage, 104, 104, 3);
                    screenGraphics.setFont(font);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawString("进入", -56, 224, Graphics.BOTTOM | Graphics.LEFT);
                    screenGraphics.drawString("退出", 264, 224, Graphics.BOTTOM | Graphics.RIGHT);
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576)) {
                        new Thread() {
                            public void run() {
                                try {
                                    Main.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                                } catch (Exception e) {
                                }

                            }
                        }.start();
                        this.exitApp();
                    } else if (this.isKeyDown(131072)) {
                        this.exitApp();
                    }
                    break;
                case 102:
                    this.paintSplash(screenGraphics);
                    break;
                case 6:
                    this.paintHelpScreen(screenGraphics);
                    break;
                case 22:
                    this.paintAboutScreen(screenGraphics);
                    break;
                case 103:
                    this.paintOptions(screenGraphics);
                    break;
                case 7:
                    if (iconImage != null) {
                        iconImage = null;
                    }
                    this.paintMainMenu(screenGraphics);
                    break;
                case 104:
                    this.paintModeMenu(screenGraphics);
                    break;
                case 97:
                    this.paintRanking(screenGraphics);
                    break;
                case 100:
                    this.paintMusicConfirm(screenGraphics);
                    break;
                case 105:
                    this.drawPlayScreen();
                    this.handleInput();
                    break;
                // Shop screen 200: up and down toggle between the two offers, OK starts the
                // purchase of one not yet bought, and the right soft key returns to the upgrade
                // screen.
                case 200:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    screenGraphics.setFont(font);
                    for (int i = 0; i < menuLabels.length; i++) {
                        if (menuSelection == i) {
                            screenGraphics.setColor(16711680);
                        } else {
                            screenGraphics.setColor(16777215);
                        }
                        screenGraphics.setColor(255, 255, 255);

                        screenGraphics.drawString(this.menuLabels[0], 104, cursorX, Graphics.TOP | Graphics.HCENTER);
                        screenGraphics.drawString(this.menuLabels[1], 104, cursorX + 30, Graphics.TOP | Graphics.HCENTER);
                        screenGraphics.drawString(this.menuLabels[2], 104, cursorX + 50, Graphics.TOP | Graphics.HCENTER);

                        if (menuSelection == 0) {
                            screenGraphics.setColor(16711680);
                            screenGraphics.drawString(this.menuLabels[0], 104, cursorX, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            screenGraphics.setColor(16711680);
                            screenGraphics.drawString(this.menuLabels[1], 104, cursorX + 30, Graphics.TOP | Graphics.HCENTER);
                            screenGraphics.drawString(this.menuLabels[2], 104, cursorX + 50, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    screenGraphics.setColor(0xff0000);

                    // Markers five ideograph widths left and right of the centre, bobbing 0 to 3
                    // pixels with cursorBlink.
                    screenGraphics.drawString("-", 104 - charWidth * 5, cursorX - 5 + menuSelection * 28 + cursorBlink, Graphics.TOP | Graphics.HCENTER);
                    screenGraphics.drawString("-", 104 + charWidth * 5, cursorX - 5 + menuSelection * 28 + cursorBlink, Graphics.TOP | Graphics.HCENTER);
                    cursorBlink = ++cursorBlink > 3 ? 0 : cursorBlink;
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString("确定", 0, 208 - font.getHeight() - 2, 0);
                    screenGraphics.drawString("返回", 208 - font.getSize() * 5 + 3, 208 - font.getHeight() - 2, 0);
                    if (this.isKeyDown(1) || this.isKeyDown(64) || this.isKeyDown(2) || this.isKeyDown(4096)) {
                        menuSelection = menuSelection == 1 ? 0 : 1;
                    }
                    if (this.isKeyDown(1048576) || this.isKeyDown(512) || this.isKeyDown(65536)) {
                        pendingBuy = false;
                        buyPending = false;
                        switch (menuSelection) {
                            case 0:
                                if (!bought0) {
                                    showAllPropsHelp();
                                }
                                break;
                            case 1:
                                if (!bought1) {
                                    showPropPoints();
                                }
                                System.out.println("upGradePoints_now=" + upgradePoints);
                                break;
                        }
                        pressTimer = 0;
                    }
                    switch (menuSelection) {
                        case 0:
                            if (bought0) {
                                screenGraphics.setColor(16711680);
                                screenGraphics.drawString("已购买", (208 - charWidth * 3) / 2, 156, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        case 1:
                            if (bought1) {
                                screenGraphics.setColor(16711680);
                                screenGraphics.drawString("已购买", (208 - charWidth * 3) / 2, 156, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                    }
                    if (this.isKeyDown(131072)) {
                        enterScreen(106);
                    }
                    break;
                // Upgrade screen: the world select's bubble image is dropped before drawing.
                case 106:
                    if (this.buttonImage == null) {
                        buttonImage = Image.createImage("/anniu.png");
                    }
                    this.releaseCgImage();
                    this.paintUpgradeMenu();
                    break;
                // Result screen: the left soft key continues, to the ranking in challenge mode or
                // to the next level in story.
                case 107:
                    this.drawScoreScreen();
                    if (this.isKeyDown(65536)) {
                        if (gameMode2 == 1) {
                            enterScreen(114);
                        } else if (gameMode2 == 0) {
                            // Next level; past the world's last level the next world starts at
                            // level 0. Finishing world 2's last level reaches worldIndex 3 and the
                            // ending screen 118 instead.
                            ++levelIndex;
                            if (levelIndex > this.comboLimits[worldIndex] - 1) {
                                ++worldIndex;
                                worldIndex = worldIndex > 3 ? 3 : worldIndex;
                                if (worldIndex >= 3) {
                                    enterScreen(118);
                                    return;
                                }
                                hasSavedGame = true;
                                levelIndex = 0;
                            } else {
                                hasSavedGame = false;
                            }
                            // Story progress is saved after each level: world, level and
                            // totalPoints as the stored score.
                            if (gameMode2 == 0) {
                                rmsLevel = worldIndex;
                                mapIndex = levelIndex;
                                defaultLevel = totalPoints;
                                saveGameData();
                            }
                            // A new world goes to the world select; entering level index 6 of
                            // world 0 without the activation opens the activation offer; any other
                            // level goes to the upgrade screen.
                            if (hasSavedGame) {
                                this.loadCgImages();
                                this.loadUpgradeImages();
                                enterScreen(105);
                            } else if (worldIndex == 0 && levelIndex == 6 && !bought2) {
                                // the remaining levels need an SMS activation
                                if (payment.getCarrier() == 0) {
                                    // Carrier 0 needs two messages, other carriers one; the text
                                    // tells how many are still unsent.
                                    this.dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false,
                                            Display.getDisplay(Main.midlet));
                                    this.dialog.setListener(this);
                                    this.dialog.setActiveMessage("是不是意犹未尽想继续玩下去呢，那就赶快发送短信激活游戏，激活后可开启剩余的34关和挑战模式！激活游戏资费4元。"
                                            + "需发送短信" + "&count" + "条，2" + "元/条（不含通信费）。尚未发送" + (2 - SmsConfirmCanvas.sentCount) + "条。");
                                    this.dialog.setDestinationNumber(getPropText(payment.getCarrier(), 4));
                                    this.dialog.setPayloadText(buildPropInfo(payment.getCarrier(), 4, "01", "04"));
                                    this.dialog.setRequiredCount(2);
                                    this.dialog.showPayload(null);
                                } else {
                                    this.dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false,
                                            Display.getDisplay(Main.midlet));
                                    this.dialog.setListener(this);
                                    this.dialog.setActiveMessage("是不是意犹未尽想继续玩下去呢，那就赶快发送短信激活游戏，激活后可开启剩余的34关和挑战模式！激活游戏资费4元。需发送短信1条，4元/条（不含通信费）。");
                                    this.dialog.setDestinationNumber(getPropText(payment.getCarrier(), 4));
                                    this.dialog.setPayloadText(buildPropInfo(payment.getCarrier(), 4, "01", "04"));
                                    this.dialog.setRequiredCount(1);
                                    this.dialog.showPayload(null);
                                }
                            } else {
                                this.loadCgImages();
                                this.loadUpgradeImages();
                                enterScreen(106);
                            }
                        }
                    }
                    break;
                // Failure screen: the left soft key retries the level by way of the upgrade
                // screen, where needsWarning selects the label; the right soft key unloads and
                // returns to the menus.
                case 108:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.fillTranslucent(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
                    this.showBackConfirm(104, 89);
                    if (loadingDone) {
                        screenGraphics.setColor(1728779);
                        screenGraphics.fillRect(48, 82, 112, 24);
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.setFont(font);
                        screenGraphics.drawString("很可惜失败了", 104, 83, Graphics.TOP | Graphics.HCENTER);
                    }
                    screenGraphics.drawRegion(buttonImage, 0, 91, 27, 14, 0, 0, 194, 20);
                    screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
                    if (this.isKeyDown(65536)) {
                        this.loadCgImages();
                        this.loadUpgradeImages();
                        needsWarning = true;
                        enterScreen(106);
                    }
                    if (this.isKeyDown(131072)) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        continueAvailable = true;
                        this.releaseHudImages();
                        this.clearResourcesStub();
                        enterScreen(90);
                    }
                    break;
                case 46:
                    this.paintFadeTransition(screenGraphics);
                    break;
                // Story start menu; drawMenu moves startChoice.
                case 110:
                    if (menuBackground != null) {
                        menuBackground = null;
                    }
                    this.drawMenu();
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576) || this.isKeyDown(512)) {
                        // startChoice 0 starts a new game through screen 117. startChoice 1
                        // resumes only when a saved position exists. A save at world 0, level 0
                        // counts as none, and the key does nothing.
                        if (startChoice == 0) {
                            enterScreen(117);
                        } else if (startChoice == 1 && (rmsLevel != 0 || mapIndex != 0)) {
                            // Continue: the saved world, level and score come back, and all
                            // upgrades start from 0 with the full point pool.
                            worldIndex = rmsLevel;
                            levelIndex = mapIndex;
                            totalPoints = defaultLevel;
                            upgradePoints = propPoints;
                            arrowBombLevel = timeToolLevel = typeBombLevel = showHintLevel = randomBombLevel = spiteTimeLevel = stageBoxLevel = stageBombLevel = 0;
                            for (int i = 0; i < bonusCounts.length; ++i) {
                                bonusCounts[i] = 0;
                            }
                            this.enterScreen(105);
                        }
                    }
                    if (this.isKeyDown(131072)) {
                        this.enterScreen(104);
                    }
                    break;
                // Menu loading: texts and the current level table are read again on every frame of
                // this screen.
                case 90:
                    this.loadTexts();
                    this.updateState(screenGraphics);
                    break;
                // Before the first level: the arrow shows once the slide is done, and fire starts
                // play, or the tutorial on world 0 level 0.
                case 111:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    // The slide starts at 0 and is clamped to 0, so the arrow shows from the first
                    // frame.
                    pendingScore += slideSpeed;
                    pendingScore = pendingScore > 0 ? 0 : pendingScore;
                    slideSpeed -= 5;
                    slideSpeed = slideSpeed < 5 ? 5 : slideSpeed;
                    if (pendingScore == 0) {
                        this.showBackConfirm(104, 250);
                        if (loadingDone) {
                            screenGraphics.drawImage(arrowImage, 198, 191 + this.arrowFrame, 8 | 32);
                            this.arrowFrame = ++this.arrowFrame < 3 ? this.arrowFrame : 0;
                        }
                    }

                    if (this.isKeyDown(1048576)) {
                        fadeTimer = 0;
                        if (worldIndex != 0 || levelIndex != 0) {
                            this.enterScreen(10);
                            this.resetGameFlags();
                            autoPlay = false;
                            inTraining = false;
                            break;
                        }
                        enterScreen(113);
                        inTraining = true;
                    }
                    break;
                case 112:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.paintTimeUpScreen();
                    break;
                // Tutorial play: updateGame runs the training script, and the left soft key skips
                // the tutorial and starts timed play.
                case 113:
                    this.updateGame();
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    pendingScore += slideSpeed;
                    pendingScore = pendingScore > 20 ? 20 : pendingScore;
                    slideSpeed -= 5;
                    slideSpeed = slideSpeed < 10 ? 10 : slideSpeed;
                    if (pendingScore == 20) {
                        this.arrowFrame = ++this.arrowFrame < 3 ? this.arrowFrame : 0;
                        this.showBackConfirm(104, 133);
                        if (loadingDone) {
                            screenGraphics.drawImage(arrowImage, 166, 189 + this.arrowFrame, 8 | 32);
                            this.drawBottomPanel();
                        }
                    }
                    if (gameMode2 != 2) {
                        screenGraphics.drawRegion(this.buttonImage, 1, 62, 26, 12, 0, 1, 193, 20);
                        if (this.isKeyDown(65536)) {
                            gameTimer.reset();
                            clock.reset();
                            this.enterScreen(10);
                            this.resetGameFlags();
                            autoPlay = false;
                            inTraining = false;
                            fadeTimer = 0;
                            effect.highlightColor = -25600;
                            effect.baseColor = -25600;
                            timeBarOffset = 0;
                        }
                        break;
                    }
                    break;
                // Ranking after a challenge: the left soft key plays on through the upgrade screen
                // with totalPoints cleared; the right soft key unloads and returns to the menus.
                case 114:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.drawRankingScreen();
                    screenGraphics.drawRegion(buttonImage, 0, 91, 27, 14, 0, 0, 193, 20);
                    screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
                    if (this.isKeyDown(65536)) {
                        this.loadCgImages();
                        this.loadUpgradeImages();
                        totalPoints = 0;
                        this.enterScreen(106);
                    }
                    if (this.isKeyDown(131072)) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        continueAvailable = true;
                        this.clearResourcesStub();
                        this.enterScreen(90);
                    }
                    break;
                // Tutorial end screen 115, reached from tutorial mode.
                case 115:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.drawTutorialEnd();
                    break;
                case 116:
                    this.updateFadeIn();
                    break;
                // New game introduction: OK wipes the saved progress except the purchases, saves
                // it and starts world 0 level 0 with the tutorial; the right soft key returns to
                // the start menu.
                case 117:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    this.showBackConfirm(104, 100);
                    if (loadingDone) {
                        this.drawScrollingText(screenGraphics, 104, 74, false, 1, 5000, 17);
                        if (this.buttonImage != null) {
                            screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
                            screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
                        }
                    }
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576) || this.isKeyDown(512)) {
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = levelIndex = 0;
                        upgradePoints = propPoints = 1;
                        arrowBombLevel = timeToolLevel = typeBombLevel = showHintLevel = randomBombLevel = spiteTimeLevel = stageBoxLevel = stageBombLevel = 0;
                        defaultLevel = Board.gameCounter = totalPoints = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        inTraining = true;
                        this.resetGameData();
                        this.enterScreen(105);
                    }
                    if (this.isKeyDown(131072)) {
                        this.enterScreen(110);
                    }
                    break;
                // Ending scroll: the panel moves up 2 pixels per frame.
                case 118:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    this.scrollPanelUp();
                    screenGraphics.setClip(0, 0, 208, 208);
                    // Once the panel has scrolled 250 or more, the screen moves on to 119 by itself
                    // after releasing level images.
                    if (panelOffset <= -250) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        this.enterScreen(119);
                    }
                    // Leaving the ending resets story progress to the start and saves it, so the
                    // next story game begins from the first level.
                    if (this.isKeyDown(131072)) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        isReady = true;
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = levelIndex = 0;
                        upgradePoints = propPoints = 1;
                        arrowBombLevel = timeToolLevel = typeBombLevel = showHintLevel = randomBombLevel = spiteTimeLevel = stageBoxLevel = stageBombLevel = 0;
                        defaultLevel = Board.gameCounter = totalPoints = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        inTraining = true;
                        this.resetGameData();
                        this.clearResourcesStub();
                        this.enterScreen(90);
                    }
                    break;
                // Win screen; the right soft key resets progress in the same way.
                case 119:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    this.drawWinScreen();
                    screenGraphics.setClip(0, 0, 208, 208);
                    screenGraphics.drawRegion(buttonImage, 108, 0, 54, 49, 0, 154, 159, 0);
                    if (this.isKeyDown(131072)) {
                        isReady = true;
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = levelIndex = 0;
                        upgradePoints = propPoints = 1;
                        arrowBombLevel = timeToolLevel = typeBombLevel = showHintLevel = randomBombLevel = spiteTimeLevel = stageBoxLevel = stageBombLevel = 0;
                        defaultLevel = Board.gameCounter = totalPoints = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        inTraining = true;
                        this.resetGameData();
                        this.clearResourcesStub();
                        this.enterScreen(90);
                    }
                    break;
                // Level cleared, entered from updateGame once the goal is met.
                case 92:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString("恭喜过关！", 104, 94, Graphics.TOP | Graphics.HCENTER);
                    screenGraphics.drawString("继续", 0, 208 - 2, Graphics.BOTTOM | Graphics.LEFT);
                    if (this.isKeyDown(65536)) {
                        System.out.println("INININININ");
                        this.enterScreen(107);
                    }
                    break;
                // Failure notice, entered from onFailure on the play or pause screen.
                case 93:
                    this.updateGame();
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString("很遗憾，失败了！", 104, 104, Graphics.TOP | Graphics.HCENTER);
                    screenGraphics.drawString("继续", 0, 208 - bottomOffset, 0);
                    if (this.isKeyDown(65536)) {
                        this.enterScreen(108);
                    }
                    break;
                // Shown when challenge mode is chosen before the activation.
                case 202:
                    this.drawHelpScreen(graphics);
                    break;
                // Two pages: OK on the first shows label 89, OK on the second goes to screen 16.
                case 109:
                    this.drawOkBackScreen();
                    if (dialogState == 1 && (this.isKeyDown(65536) || this.isKeyDown(1048576))) {
                        dialogState = 0;
                        dialogTexts = null;
                        this.enterScreen(16);
                    } else if (this.isKeyDown(65536) || this.isKeyDown(1048576)) {
                        dialogState = ++dialogState > 1 ? 1 : dialogState;
                        setMessage(this.buttonLabels[89], 200);
                        colorIndex = (menuDelay = 0);
                    }
                    if (this.isKeyDown(131072)) {
                        this.enterScreen(104);
                    }
                    break;
                // Three pages of text that OK steps through; see drawConfirmScreen.
                case 16:
                    this.drawConfirmScreen();
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.setFont(font);
                    screenGraphics.drawString("返回", 208, 206, Graphics.BOTTOM | Graphics.RIGHT);
                    if (this.isKeyDown(131072)) {
                        confirmAction = 0;
                        confirmState = 0;
                        this.enterScreen(105);
                    }
                    break;
                case 10:
                    // 游戏
                    this.updateGame();
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    if (blinking) {
                        this.updateEffect();
                        // The slide started by the bomb key ends when effectX and effectY reach
                        // 150 and 146. At that point the tick timeout starts and phase, focus and
                        // row selection are cleared (-1 means none).
                        if (effectX == 150 && effectY == 146) {
                            this.checkBlinkTimeout(5000L);
                            phase = 0;
                            focusIndex2 = -1;
                            focusIndex2 = -1;
                            selectedRow = -1;
                        }
                    }
                    // A bomb is used only while bombCount is above 0. It starts the slide at
                    // (51,45) with effectSpeed 30.
                    if (this.isKeyDown(32768) && bombCount > 0) {
                        bombCount = --bombCount < 0 ? 0 : bombCount;
                        effectX = 51;
                        effectY = 45;
                        effectType = 2;
                        blinking = true;
                        effectSpeed = 30;
                        screenGraphics.drawRegion(this.hintSprite, 10, 14, 9, 9, 0, 51, 45, 0);
                    }
                    // While flashActive is set, the move hints are drawn every frame until
                    // checkHintTimeout ends the flash.
                    if (flashActive) {
                        this.drawMoveHints();
                        this.checkHintTimeout(showHintLevel);
                    }
                    if (Board.matchPending) {
                        // This scans the 9x7 board. -1 and -2 are not actor indexes, so they are
                        // skipped before indexing actors. Only cells holding a gem in state 5
                        // (clearing) get the score drawn over them.
                        for (int row = 0; row < Board.ROWS; ++row) {
                            for (int col = 0; col < Board.COLS; ++col) {
                                if (Board.cells[row][col] != -1 && Board.cells[row][col] != -2 && this.actors[Board.cells[row][col]] != null
                                        && this.actors[Board.cells[row][col]].gemState == Board.CLEARING) {
                                    drawCell(row, col);
                                }
                            }
                        }
                    }
                    // drawCountdown shows the countdown badge while countdownShowing is set;
                    // checkTimeout clears countdown2 after 2 s.
                    this.drawCountdown();
                    this.checkTimeout(2000);
                    this.onIdle();
                    if (isScrolling) {
                        this.updateIdle();
                    }
                    screenGraphics.drawRegion(this.buttonImage, 0, 74, 27, 16, 0, 1, 193, 20);
                    // The left soft key pauses.
                    if (this.isKeyDown(65536)) {
                        loadButtonImages();
                        this.enterScreen(11);
                    }
                    break;
                case 11:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.paintMenu();
                    break;
            }
            // Restores the wide clip after cases that narrowed it.
            screenGraphics.setClip(-400, -400, 800, 800);
            if (screenState != 60 && screenState != 46) {
                screenGraphics.drawImage(frameImage, -56, -16, 0);
            }

            screenGraphics.translate(-56, -16);
            // chainCount counts frames; enterScreen resets it, and paintFadeTransition times the
            // logos with it.
            ++this.chainCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A soft key seen as pressed this frame is released at once, so a device that sends no
        // release event still gets one press per tap.
        if (this.isKeyDown(65536)) {
            keyReleased(-6);
        } else if (this.isKeyDown(131072)) {
            keyReleased(-7);
        }
    }

    /**
     * Box saying the tutorial is over; the left soft key unloads the level and returns to the
     * menus.
     */
    public void drawTutorialEnd() {
        showBackConfirm(104, 104);
        if (loadingDone) {
            screenGraphics.setColor(1728779);
            screenGraphics.fillRect(54, 89, 100, 30);
            screenGraphics.setColor(16777215);
            screenGraphics.setFont(font);
            screenGraphics.drawString("教学结束", 104, 98, 17);
            screenGraphics.drawRegion(buttonImage, 0, 15, 27, 15, 0, 0, 208, 36);
        }
        if (isKeyDown(65536)) {
            unload();
            releaseImages();
            unloadLevelImages();
            continueAvailable = true;
            releaseHudImages();
            clearResourcesStub();
            enterScreen(90);
        }
    }

    /**
     * Story start menu with two rows, new game and continue. With no save (world 0, level 0) the
     * second row shows the third strip of menuFrame instead, and the continue key does nothing.
     */
    public void drawMenu() {
        fillTranslucent(screenGraphics, 0, 0, 208, 208, -2133921793);
        drawBackground(screenGraphics);
        scrollBackground(screenGraphics);
        for (int i = 0; i < 2; i++) {
            // menuFrame is three strips stacked, each a third of its height.
            screenGraphics.drawRegion(menuFrame, 0, 0 + i * (menuFrame.getHeight() / 3), menuFrame
                    .getWidth(), menuFrame.getHeight() / 3, 0, 104, 70 + i * 30, 17);
        }
        if ((rmsLevel == 0) && (mapIndex == 0)) {
            screenGraphics.drawRegion(menuFrame, 0, 0 + 2 * (menuFrame.getHeight() / 3), menuFrame.getWidth(), menuFrame.getHeight() / 3, 0, 104, 100, 17);
        }
        screenGraphics.drawImage(cursorImage, 21 - animFrame4, 70 + startChoice * 30, 0);
        // Transform 2 is TRANS_MIRROR, so the right marker faces the left one; both bob with
        // animFrame4.
        screenGraphics.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 2, 164 + animFrame4, 70 + startChoice * 30, 0);
        animFrame4 = ++animFrame4 > 3 ? 0 : animFrame4;
        if ((rmsLevel == 0) && (mapIndex == 0) && (startChoice == 1)) {
            screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        } else {
            screenGraphics.drawRegion(buttonImage, 0, 15, 27, 15, 0, 0, 208, 36);
            screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        }
        if (isKeyDown(2)) {
            // startChoice wraps within 0..1, matching the two rows always drawn.
            startChoice = ++startChoice > 1 ? 0 : startChoice;
        }
        if (isKeyDown(1)) {
            startChoice = --startChoice < 0 ? 1 : startChoice;
        }
    }

    /**
     * World select images, each loaded only when missing.
     */
    public static void loadImages() {
        try {
            if (worldImage == null)
                worldImage = Image.createImage("/gs_world.png");
            if (arrowImage == null)
                arrowImage = Image.createImage("/gs_go.png");
            onImagesLoaded();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onImagesLoaded() {
    }

    public static void releaseImages() {
        if (worldImage != null)
            worldImage = null;
        if (arrowImage != null)
            arrowImage = null;
        System.gc();
    }

    public static void skipFrame() {
    }

    /**
     * Makes text the message that drawScrollingText shows, wrapped to maxWidth pixels.
     */
    public static void setMessage(String text, int maxWidth) {
        // Resets the scroll to the first line. Wrapping uses the default font, not font.
        scrollOffset3 = 0;
        wrappedLines = null;
        wrappedLines = wrapText(text, maxWidth, Font.getDefaultFont());
    }

    // Splits text into lines no wider than maxWidth, also breaking at '\n'.
    public static String[] wrapText(String text, int maxWidth, Font font) {
        Vector result = new Vector();
        if (font == null) {
            font = Font.getDefaultFont();
        }

        int totalLen = text.length();
        int lineStart = 0;
        int charCount = 0;

        boolean lastLineBlank = false;


        // Each pass grows charCount while the next character still fits, so a line takes as many
        // characters as stay under maxWidth.
        while(lineStart < totalLen){

            do{
                charCount++;
            }while( (charCount+lineStart < totalLen) && (font.substringWidth(text,lineStart,charCount+1) < maxWidth) );

            int breakAt = totalLen-lineStart > charCount ? lineStart + charCount : totalLen;
            String piece = text.substring(lineStart,breakAt);
            // A newline inside the piece ends the line there and the next line starts just after
            // it: for "ab", a newline and "cd" with room for all five characters, breakAt becomes
            // 5 - 3 + 1 = 3, giving "ab" and then "cd".
            int lineBreakPos = piece.indexOf('\n');
            if(lineBreakPos == -1){
                result.addElement(piece);
                lastLineBlank = true;
            }else{
                breakAt = breakAt - (piece.length() - lineBreakPos) + 1;
                piece = piece.substring(0,lineBreakPos);
                boolean skip = false;
                // An empty line right after a line broken for width is dropped, so a newline
                // falling at a wrap point adds no blank line.
                if(lastLineBlank && piece.length()==0){
                    lastLineBlank = false;
                    skip = true;
                }

                lastLineBlank = false;
                if(!skip){
                    result.addElement(piece);
                }
            }
            lineStart = breakAt;
            charCount = 0;
        }

        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    /**
     * Draws wrappedLines from scrollOffset3 on, 19 pixels apart, each with a one-pixel shadow.
     * With smoothScroll set it advances linesToScrollPreTick lines every msToScrollOneLine ms;
     * every call in this class passes false, so the text stands still. Screen 9 uses its own
     * colours.
     */
    public static void drawScrollingText(Graphics g, int cx, int top, boolean smoothScroll, int linesToScrollPreTick, int msToScrollOneLine, int align) {
        if (smoothScroll && System.currentTimeMillis() - lastScrollTime>= msToScrollOneLine) {
            scrollOffset3 += linesToScrollPreTick;
            lastScrollTime = System.currentTimeMillis();
        }
        g.setFont(font);
        for(int i=scrollOffset3 ; i < wrappedLines.length ; i++){
            if(screenState == 9){
                drawShadowText(g,wrappedLines[i], cx, top + (19 * (i - scrollOffset3)),14685386,16777215,align);
            }else{
                drawShadowText(g,wrappedLines[i], cx, top + (19 * (i - scrollOffset3)),15913388,992065,align);
            }
        }
    }

    /**
     * The shadow goes first, one pixel down and right, so the text covers it.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Screen 16, one of three text pages. OK moves confirmState from 0 to 1 to 2, each time
     * showing label 90 + confirmState; OK on the third page goes to the world select 105.
     */
    public void drawConfirmScreen() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 208, 208);
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(0, 31, 208, 115);
        // panelHeight2 counts up by one per frame, to 200 on the last page and 120 before it.
        if (confirmState == 2) {
            panelHeight2 = ++panelHeight2 > 200 ? 200 : panelHeight2;
        } else {
            panelHeight2 = ++panelHeight2 > 120 ? 120 : panelHeight2;
        }
        resetClip();
        drawScrollingText(screenGraphics, 104, 14, false, 1, 5000, 17);
        skipFrame();
        screenGraphics.setColor(16777215);
        screenGraphics.setFont(font);
        screenGraphics.drawString("确定", 0, 206, 36);
        if ((confirmState == 2) && ((isKeyDown(65536)) || (isKeyDown(1048576)))) {
            confirmAction = 0;
            confirmState = 0;
            enterScreen(105);
        } else if ((isKeyDown(65536)) || (isKeyDown(1048576))) {
            confirmAction = 0;
            colorIndex = 0;
            confirmState = ++confirmState < 3 ? confirmState : 0;
            setMessage(buttonLabels[(90 + confirmState)], 204);
        }
    }

    /**
     * Screen 116: bottomLine climbs by 20 per frame from 199, set by enterScreen, and caps at 300,
     * so it reaches 300 on the sixth frame (199 + 100 = 299, then 300) and the seventh moves on to
     * screen 109. With vibration on, each of the six frames vibrates.
     */
    public void updateFadeIn() {
        fillTranslucent(screenGraphics, 0, 0, 208, 208, -2147483648);

        if (bottomLine == 300) {
            enterScreen(109);
        } else {
            bottomLine = (bottomLine += 20) < 300 ? bottomLine : 300;
            fadeAlpha2 = (fadeAlpha2 += 20) < 300 ? fadeAlpha2 : 300;
            vibrate(1000);
        }
    }

    /**
     * Text page with OK at the bottom left (anchor 36, BOTTOM | LEFT) and back at the bottom right
     * (anchor 40, BOTTOM | RIGHT).
     */
    public void drawOkBackScreen() {
        screenGraphics.setColor(18176);
        screenGraphics.fillRect(0, 0, 208, 208);
        drawScrollingText(screenGraphics, 104, 11, false, 1, 5000, 17);
        skipFrame();
        screenGraphics.setColor(16777215);
        screenGraphics.setFont(font);
        screenGraphics.drawString("确定", 0, 206, 36);
        screenGraphics.drawString("返回", 208, 206, 40);
    }

    /**
     * World select, screen 105: map, title, the sliding world name, soft keys and the bubble
     * marking a world.
     */
    public void drawPlayScreen() {
        screenGraphics.drawImage(worldImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(16711680);
        screenGraphics.setFont(font);
        screenGraphics.drawString(statusText, 104, 1, 17);
        drawTitleScroll();
        screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
        if (gameMode2 == 0)
            maxLevel = worldIndex;
        drawBubble(maxLevel);
    }

    /**
     * Bubble over world flag at bubblePositions[flag], bobbing 0 to 3 pixels.
     */
    public void drawBubble(int flag) {
        screenGraphics.drawImage(bubbleImages[7], bubblePositions[flag][0],
                bubblePositions[flag][1] + bubbleFrame, 0);
        bubbleFrame = ++bubbleFrame > 3 ? 0 : bubbleFrame;
    }

    /**
     * World name at y 210 - menuSelection2. Normally menuSelection2 climbs to 20 with a slowing
     * step, lifting the name into view at y 190; after a change (dirty) it drops to 0, taking the
     * name out of view, and only then does displayLevel switch, so the new name rises in.
     */
    public void drawTitleScroll() {
        screenGraphics.setColor(16711680);
        screenGraphics.setFont(font);
        screenGraphics.drawString(mapNames[displayLevel], 104,
                208 - menuSelection2 + 2, 17);
        if (dirty) {
            menuSelection2 = (menuSelection2 -= focusIndex) < 0 ? 0
                    : menuSelection2;
            focusIndex = ++focusIndex > 5 ? 5 : focusIndex;
            if (menuSelection2 == 0) {
                displayLevel = maxLevel;
                dirty = false;
                focusIndex = 5;
            }
        } else {
            menuSelection2 = (menuSelection2 += focusIndex) > 20 ? 20
                    : menuSelection2;
            focusIndex = --focusIndex < 2 ? 2 : focusIndex;
        }
    }

    /**
     * Keys of the world select: OK goes to the upgrade screen, in challenge for the world chosen;
     * back goes to the menus after a finished world (hasSavedGame) or else to the mode menu. In
     * challenge, up or left and down or right cycle the world through 0 to 3.
     */
    public void handleInput() {
        if ((isKeyDown(65536)) || (isKeyDown(1048576))) {
            if (gameMode2 == 1)
                worldIndex = maxLevel;
            enterScreen(106);
        }
        if (isKeyDown(131072)) {
            if (hasSavedGame) {
                unload();
                releaseImages();
                unloadLevelImages();
                continueAvailable = true;
                clearResourcesStub();
                enterScreen(90);
            } else {
                stopMusic();
                playMusic(0, -1);
                enterScreen(104);
            }
        }
        if (gameMode2 != 0) {
            if ((isKeyDown(1)) || (isKeyDown(4))) {
                maxLevel = --maxLevel < 0 ? 3 : maxLevel;
                dirty = true;
            }
            if ((isKeyDown(2)) || (isKeyDown(8))) {
                maxLevel = ++maxLevel < 4 ? maxLevel : 0;
                dirty = true;
            }
        }
    }

    public static void drawWinScreen() {
        screenGraphics.setClip(0, 70, 208, 165);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 208, 208);
        screenGraphics.setColor(16777215);
        screenGraphics.setFont(font);
        screenGraphics.drawString("恭喜通关", 104, 104, 17);
        screenGraphics.drawString("返回", 158, 178, 20);
    }

    /**
     * Grey panel of the ending; panelOffset drops by 2 per frame to at most -720, and screen 118
     * moves on at -250, 125 frames in.
     */
    public static void scrollPanelUp() {
        screenGraphics.setClip(0, 70, 208, 165);
        screenGraphics.setColor(3355443);
        screenGraphics.fillRect(0, 70, 208, 165);
        panelOffset = (panelOffset -= 2) < -720 ? -720 : panelOffset;
    }

    /**
     * Writes score as a 4-byte int into record 1 of storeName, adding the record when the store is
     * empty. Errors are printed, and the store is closed in every case.
     */
    public static void saveScore(String storeName, int score) {
        RecordStore store = null;
        ByteArrayOutputStream out = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);

            out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);

            data.writeInt(score);
            byte[] buffer = out.toByteArray();
            if (store.getNumRecords() == 0)
                store.addRecord(buffer, 0, buffer.length);
            else
                store.setRecord(1, buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (store != null)
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Reads the int saveScore wrote; an empty store or any error gives 0. The finally block closes
     * the store on every return.
     */
    public static int loadScore(String storeName) {
        RecordStore store = null;
        ByteArrayInputStream in = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() <= 0)
                return 0;
            byte[] buffer = store.getRecord(1);
            in = new ByteArrayInputStream(buffer);
            DataInputStream data = new DataInputStream(in);

            return data.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (store != null)
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return 0;
    }

    /**
     * Reads the five ranking values from the first record of the rank store, one byte each; false
     * when there is no record yet or reading fails.
     */
    public static boolean loadCounts() {
        try {
            RecordStore store = RecordStore.openRecordStore(rankRecordName, true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(re.nextRecordId()));
            DataInputStream data = new DataInputStream(in);
            for (byte i = 0; i < highScores.length; ++i) {
                highScores[i] = data.read();
            }
            data.close();
            data = null;
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the five ranking values as one byte each into the first record of the rank store,
     * adding that record when the store is empty.
     */
    public static void saveCounts() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            for (byte i = 0; i < highScores.length; ++i) {
                data.write(highScores[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buf = out.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(rankRecordName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(buf, 0, buf.length);
            } else {
                RecordEnumeration re = store.enumerateRecords(null, null, false);
                store.setRecord(re.nextRecordId(), buf, 0, buf.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static void saveProgress() {
        saveCounts();
    }

    public static void loadProgress() {
        loadCounts();
    }

    public static void saveGameData() {
        try {
            // Opening with true creates the store on first use.
            RecordStore store = RecordStore.openRecordStore(GAME_DATA_STORE, true);

            // Bytes 0-2 hold progress, the extra data starts at byte 5.
            gameDataBuffer[0] = (byte) rmsLevel;
            // The byte casts require each value to fit in -128..127, and gameDataBuffer needs at least
            // 5 + extraData.length bytes. Bytes 3 and 4 are written back with whatever gameDataBuffer
            // already holds.
            gameDataBuffer[1] = (byte) mapIndex;
            gameDataBuffer[2] = (byte) propPoints;
            for (int i = 0; i < extraData.length; ++i) {
                gameDataBuffer[(5 + i)] = extraData[i];
            }
            if (store.getNumRecords() == 0) {
                store.addRecord(gameDataBuffer, 0, gameDataBuffer.length);
            } else {
                store.setRecord(1, gameDataBuffer, 0, gameDataBuffer.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The score goes to its own store, not into gameDataBuffer.
        savedScore = defaultLevel;
        saveScore(SCORE_STORE, savedScore);
    }

    /**
     * Reads the progress record into the static fields at startup. With no record yet the fields
     * keep their values; the score comes from its own store.
     */
    private static void loadGameData() {
        try {
            RecordStore store = RecordStore.openRecordStore(GAME_DATA_STORE, true);

            if (store.getNumRecords() > 0) {
                store.getRecord(1, gameDataBuffer, 0);
                rmsLevel = gameDataBuffer[0];
                mapIndex = gameDataBuffer[1];
                propPoints = gameDataBuffer[2];
                for (int i = 0; i < extraData.length; ++i) {
                    extraData[i] = gameDataBuffer[(5 + i)];
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value written from defaultLevel by saveGameData is read back into defaultLevel.
        defaultLevel = loadScore(SCORE_STORE);
    }

    private static void resetGameData() {
        rmsLevel = 0;
        mapIndex = 0;
        if (bought1) {
            propPoints = 12;
        } else {
            propPoints = 1;
        }
        upgradePoints = propPoints;
        defaultLevel = 0;
        // Writes the reset at once, and this also stores defaultLevel in the score store.
        saveGameData();
    }

    /**
     * Offers the upgrade point purchase. purchaseKind 1 tells onSuccess and onFailure which
     * purchase a reply is for; the dialog calls them because this canvas is its listener.
     */
    public void showPropPoints() {
        System.out.println("道具加点数");
        purchaseKind = 1;


        dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false, Display.getDisplay(Main.instance));
        dialog.setListener(this);
        dialog.setActiveMessage("道具和保护神都可以进行升级，升级后功能大增，效果更加佳炫目华丽,让游戏变的轻松愉快！购买所有道具升级点数，资费2元，需发送短信1条，2元/条（不含通信费）。");

        String destNumber = getPropText(payment.getCarrier(), 1);
        dialog.setDestinationNumber(destNumber);
        String payload = buildPropInfo(payment.getCarrier(), 1, "11", "01");
        dialog.setPayloadText(payload);
        dialog.setRequiredCount(1);
        dialog.showPayload(null);
    }

    /**
     * Destination number for a message: from the channel info for carrier 0, else from the point
     * info for count. Both paths leave the lines in propInfoLines.
     */
    public String getPropText(int carrier, int count) {
        if (carrier == 0)
            propInfoLines = payment.getChannelInfo(2);
        else
            propInfoLines = payment.getPointInfo(count, 75);
        return propInfoLines[1];
    }

    /**
     * Message text. For carrier 0 it joins the first channel line with the version, build and
     * product codes, four payment codes, a 0, propCode, propDisplay and the product code again,
     * separated by single spaces; for other carriers it is the first line of the point info.
     */
    public String buildPropInfo(int carrier, int pointPrice, String propCode, String propDisplay) {
        if (carrier == 0) {
            propInfoLines = payment.getChannelInfo(2);
            propInfoText = propInfoLines[0] + " " + "75" + " " + "005" + " " + "Z600" + " " + payment.getAppCode()
                    + " " + payment.getChannelCode() + " " + payment.getSpCode() + " " + payment.getDeviceCode()
                    + " " + "0" + " " + propCode + " " + propDisplay + " " + "Z600";
        } else {
            propInfoLines = payment.getPointInfo(pointPrice, 75);
            propInfoText = propInfoLines[0];
        }

        return propInfoText;
    }

    /**
     * Drops the message strings once a purchase has ended.
     */
    public void clearTextCache() {
        if (propInfoLines != null) {
            for (int i = 0; i < propInfoLines.length; ++i) {
                propInfoLines[i] = null;
            }
            propInfoLines = null;
        }
        if (propInfoText != null) {
            propInfoText = null;
        }
    }

    /**
     * Offers unlocking all items, as purchaseKind 2.
     */
    public void showAllPropsHelp() {
        System.out.println("开启全部道具");

        purchaseKind = 2;


        dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false, Display.getDisplay(Main.instance));
        dialog.setListener(this);
        dialog.setActiveMessage("每种颜色球的有自己的保护神，连续消除同样颜色的球，保护神就会释放华丽的魔法技能，霎时间电闪雷鸣，天花乱坠!开启所有道具资费2元，需发送短信1条，2元/条（不含通信费）。");

        String destNumber = getPropText(payment.getCarrier(), 1);
        dialog.setDestinationNumber(destNumber);
        String payload = buildPropInfo(payment.getCarrier(), 1, "03", "01");
        dialog.setPayloadText(payload);
        dialog.setRequiredCount(1);
        dialog.showPayload(null);
    }

    /**
     * Upgrade screen 106 before each level: four item buttons with their upgrade counts, the
     * points left, a help text and a marquee. Left and right choose a button, OK toggles edit
     * mode, and in edit mode left and right take a point back or spend one. The right soft key
     * starts loading the level and '*' opens the shop.
     */
    public void paintUpgradeMenu() {
        if (isKeyDown(16384)) enterScreen(200);

        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 208, 208);

        // An item open in this level whose extraData entry is still -1 brings up its one-time
        // notice below; from level index 4 on the notice is not shown.
        if (gameMode2 == 0) {
            for (int i = 0; i < 4; ++i) {
                if (GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + i] == 0 && extraData[i] == -1) {
                    itemBought = true;
                }
            }
        }

        if (levelIndex >= 4) {
            itemBought = false;
        }

        for (int i = 0; i < buttonPositions.length; ++i) {
            // Button frame: the left half of upgradeImages[1].
            screenGraphics.drawRegion(GameCanvas.upgradeImages[1], 0, 0, GameCanvas.upgradeImages[1].getWidth() / 2, GameCanvas.upgradeImages[1].getHeight(), 0, buttonPositions[i][0], buttonPositions[i][1], 0);
            // Item icons: upgradeImages[0] holds eight columns, the top half open and the bottom
            // half locked. The level's item slots are rewritten here on every frame: all 0 once
            // bought0 is set, else items 0 to 2 locked and item 3 open.
            if (gameMode2 == 1) {
                if (bought0) {
                    levelData[worldIndex][levelIndex][4 + i] = 0;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                } else if (i != 3) {
                    levelData[worldIndex][levelIndex][4 + i] = -1;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, GameCanvas.upgradeImages[0].getHeight() / 2, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                } else {
                    levelData[worldIndex][levelIndex][4 + i] = 0;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                }
            } else if (bought0) {
                levelData[worldIndex][levelIndex][4 + i] = 0;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            } else if (i != 3) {
                levelData[worldIndex][levelIndex][4 + i] = -1;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, GameCanvas.upgradeImages[0].getHeight() / 2, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            } else {
                levelData[worldIndex][levelIndex][4 + i] = 0;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            }
        }

        // ug_1 is two frames side by side: the left half is the plain button and the right half
        // the highlight drawn at the selected index upgradeChoice. The ug_2 overlay marks edit mode.
        screenGraphics.drawRegion(GameCanvas.upgradeImages[1], GameCanvas.upgradeImages[1].getWidth() / 2, 0, GameCanvas.upgradeImages[1].getWidth() / 2, GameCanvas.upgradeImages[1].getHeight(), 0, buttonPositions[upgradeChoice][0], buttonPositions[upgradeChoice][1], 0);
        if (upgradeEditMode) {
            screenGraphics.drawImage(GameCanvas.upgradeImages[2], buttonPositions[upgradeChoice][0], buttonPositions[upgradeChoice][1], 0);
        }

        for (int i = 0; i < buttonPositions.length; ++i) {
            if (gameMode2 == 1) {
                if (bought0) {
                    levelData[worldIndex][levelIndex][4 + i] = 0;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                } else if (i != 3 && i != 4) {
                    levelData[worldIndex][levelIndex][4 + i] = -1;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, GameCanvas.upgradeImages[0].getHeight() / 2, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                } else {
                    levelData[worldIndex][levelIndex][4 + i] = 0;
                    screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 9 - fontSize, buttonPositions[i][1] + 7 - fontSize, 0);
                }
            } else if (bought0) {
                levelData[worldIndex][levelIndex][4 + i] = 0;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            } else if (i != 3) {
                levelData[worldIndex][levelIndex][4 + i] = -1;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, GameCanvas.upgradeImages[0].getHeight() / 2, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            } else {
                levelData[worldIndex][levelIndex][4 + i] = 0;
                screenGraphics.drawRegion(GameCanvas.upgradeImages[0], GameCanvas.upgradeImages[0].getWidth() / 8 * i, 0, GameCanvas.upgradeImages[0].getWidth() / 8, GameCanvas.upgradeImages[0].getHeight() / 2, 0, buttonPositions[i][0] + 2 + fontSize, buttonPositions[i][1] + 2 + fontSize, 0);
            }

            // Upgrade count under each button, centred (mode 2) with 8-pixel digits.
            drawNumber(GameCanvas.upgradeImages[3], bonusCounts[i], buttonPositions[i][0] + 17, buttonPositions[i][1] + GameCanvas.upgradeImages[1].getHeight() + 4, 8, 0, 2, screenGraphics);
        }

        screenGraphics.drawRegion(GameCanvas.buttonImage, 0, 15, 27, 16, 0, 0, 193, 20);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString("道具升级", 104, 3, 17);
        // The points line shows only while comboCount is 1, 3 or 5: after a refused change
        // comboCount restarts at 0 and tickDisplayState raises it every 100 ms, so the line blinks
        // off, on, off, on, off and then stays on.
        if (comboCount == 5 || comboCount == 1 || comboCount == 3) {
            screenGraphics.setColor(16777215);
            screenGraphics.setFont(font);
            screenGraphics.drawString("点数:", 95, 186, 17);
            screenGraphics.drawString(upgradePoints + "", 123, 186, 17);
        }

        if (outOfItems) {
            tickDisplayState(100);
        }

        screenGraphics.drawRegion(GameCanvas.buttonImage, 0, 31, 27, 14, 0, 208, 208, 40);
        // Help text of the chosen item, set by setMessage when the choice moves.
        if (!itemBought) {
            if (gameMode2 == 1) {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            } else if (levelData[worldIndex][levelIndex][4 + upgradeChoice] == -1) {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            } else {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            }
        }

        // Notice of newly opened items: extraData marks them as shown, so the notice appears once.
        // The soft key image dropped here is loaded again by paint's screen 106 case on the next
        // frame.
        if (itemBought && gameMode2 == 0) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 28, 208, 208);
            loadingDone = true;
            screenGraphics.drawRegion(GameCanvas.buttonImage, 0, 16, 27, 14, 0, -1, 193, 20);

            for (int i = 0; i < 4; ++i) {
                if (GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + i] == 0 && extraData[i] == -1) {
                    extraData[i] = 0;
                }
            }

            setMessage(buttonLabels[67], 204);
            itemBought = false;
            if (GameCanvas.buttonImage != null) {
                GameCanvas.buttonImage = null;
            }
        } else {
            if (!isKeyDown(1)) {
                isKeyDown(64);
            }

            if (!isKeyDown(2)) {
                isKeyDown(4096);
            }

            // Left or 4: outside edit mode the choice moves left, wrapping; in edit mode one level
            // comes off the chosen item and its point returns to the pool.
            if (isKeyDown(4) || isKeyDown(256)) {
                if (!upgradeEditMode) {
                    upgradeChoice = --upgradeChoice < 0 ? buttonPositions.length - 1 : upgradeChoice;
                    setMessage(buttonLabels[67 + upgradeChoice], 204);
                } else if (bonusCounts[upgradeChoice] > 0) {
                    ++upgradePoints;
                    bonusCounts[upgradeChoice] = --bonusCounts[upgradeChoice] < 0 ? 0 : bonusCounts[upgradeChoice];
                    // Keep this in step with the increment switch and the '0' key log.
                    switch (upgradeChoice) {
                        case 0:
                            timeToolLevel = --timeToolLevel < 0 ? 0 : timeToolLevel;
                            break;
                        case 1:
                            arrowBombLevel = --arrowBombLevel < 0 ? 0 : arrowBombLevel;
                            break;
                        case 2:
                            showHintLevel = --showHintLevel < 0 ? 0 : showHintLevel;
                            break;
                        case 3:
                            typeBombLevel = --typeBombLevel < 0 ? 0 : typeBombLevel;
                            break;
                        case 4:
                            randomBombLevel = --randomBombLevel < 0 ? 0 : randomBombLevel;
                            break;
                        case 5:
                            spiteTimeLevel = --spiteTimeLevel < 0 ? 0 : spiteTimeLevel;
                            break;
                        case 6:
                            stageBombLevel = --stageBombLevel < 0 ? 0 : stageBombLevel;
                            break;
                        case 7:
                            stageBoxLevel = --stageBoxLevel < 0 ? 0 : stageBoxLevel;
                    }
                } else {
                    outOfItems = true;
                    comboCount = 0;
                }
            }

            // Right or 6: in edit mode a point moves into the chosen item, at most 3 per item.
            // With upgradePoints 1 on item 0 this leaves 0 points, bonusCounts[0] 1 and
            // timeToolLevel 1, and the time item then freezes time for (1 + 1) * 5000 = 10000 ms.
            // With no points and no purchase it offers the point purchase.
            if (isKeyDown(8) || isKeyDown(1024)) {
                if (!upgradeEditMode) {
                    upgradeChoice = ++upgradeChoice < buttonPositions.length ? upgradeChoice : 0;
                    setMessage(buttonLabels[67 + upgradeChoice], 204);
                } else if (bought1 || upgradePoints != 0) {
                    if (upgradePoints > 0 && bonusCounts[upgradeChoice] < 3) {
                        upgradePoints = --upgradePoints < 0 ? 0 : upgradePoints;
                        bonusCounts[upgradeChoice] = ++bonusCounts[upgradeChoice] < 4 ? bonusCounts[upgradeChoice] : 3;
                        switch (upgradeChoice) {
                            case 0:
                                timeToolLevel = ++timeToolLevel > 3 ? 3 : timeToolLevel;
                                break;
                            case 1:
                                arrowBombLevel = ++arrowBombLevel > 3 ? 3 : arrowBombLevel;
                                break;
                            case 2:
                                showHintLevel = ++showHintLevel > 3 ? 3 : showHintLevel;
                                break;
                            case 3:
                                typeBombLevel = ++typeBombLevel > 3 ? 3 : typeBombLevel;
                                break;
                            case 4:
                                randomBombLevel = ++randomBombLevel > 3 ? 3 : randomBombLevel;
                                break;
                            case 5:
                                spiteTimeLevel = ++spiteTimeLevel > 3 ? 3 : spiteTimeLevel;
                                break;
                            case 6:
                                stageBombLevel = ++stageBombLevel > 3 ? 3 : stageBombLevel;
                                break;
                            case 7:
                                stageBoxLevel = ++stageBoxLevel > 3 ? 3 : stageBoxLevel;
                        }
                    } else {
                        outOfItems = true;
                        comboCount = 0;
                    }
                } else {
                    showPropPoints();
                }
            }

            // OK: an unbought item other than item 3 brings up the unlock offer, and edit mode
            // toggles either way.
            if (isKeyDown(1048576) || isKeyDown(512) || isKeyDown(65536)) {
                if (gameMode2 == 1) {
                    if (!bought0 && upgradeChoice != 3) {
                        showAllPropsHelp();
                    }

                    if (bought1 || upgradePoints >= 0) {
                        upgradeEditMode = !upgradeEditMode;
                    }
                } else {
                    if (!bought0 && upgradeChoice != 3) {
                        showAllPropsHelp();
                    }

                    if (bought0) {
                        for (int i = 0; i < buttonPositions.length; ++i) {
                            levelData[worldIndex][levelIndex][4 + i] = 0;
                        }
                    }

                    if (bought1 || upgradePoints >= 0) {
                        upgradeEditMode = !upgradeEditMode;
                    }
                }
            }

            // The right soft key drops this screen's images and the sprite sets and starts loading
            // the level on screen 9.
            if (isKeyDown(131072)) {
                releaseHudImages();
                unloadUpgradeImages();
                System.out.println("upGradePoints_rms=" + propPoints);
                if (worldImage != null) {
                    worldImage = null;
                }

                if (gliFiles != null) {
                    for (int i = 0; i < gliFiles.length; ++i) {
                        GameCanvas.gliFiles[i] = null;
                        GameCanvas.cells[i].sprite = null;
                    }
                }

                enterScreen(9);
            }

            // The '0' key prints the eight upgrade levels to the console.
            if (isKeyDown(16)) {
                System.out.println("tool_time_level==" + timeToolLevel);
                System.out.println("tool_arrowBomb_level==" + arrowBombLevel);
                System.out.println("tool_showHint_level==" + showHintLevel);
                System.out.println("tool_typeBomb_level==" + typeBombLevel);
                System.out.println("spite_randomBomb_level==" + randomBombLevel);
                System.out.println("spite_time_level==" + spiteTimeLevel);
                System.out.println("spite_stageBomb_level==" + stageBombLevel);
                System.out.println("spite_changeToStageBox_level==" + stageBoxLevel);
            }
        }

        screenGraphics.setColor(16711680);
        screenGraphics.setFont(font);
        // Marquee: the clip is a 108-pixel window at x 54; the text starts at x 200 + textOffset,
        // moves 2 pixels left per frame and starts over when textOffset passes -500.
        screenGraphics.setClip(54, 104 - fontHeight, 108, fontHeight + 6);
        screenGraphics.drawString("按'*'号键开启道具商店,想体验更多乐趣吗?那就赶快来吧!", 200 + textOffset, 104 - fontHeight + 3, 0);
        screenGraphics.setClip(0, 0, 208, 208);
        textOffset -= 2;
        textOffset = textOffset < -500 ? 0 : textOffset;
    }

    public void tickDisplayState(int interval) {
        if (System.currentTimeMillis() - lastTick >= interval) {
            comboCount = comboCount >= 5 ? 5 : comboCount + 1;
            lastTick = System.currentTimeMillis();
        }

    }

    /**
     * Creates the world select bubble image, but only when the array itself is missing.
     */
    public void loadCgImages() {
        if (bubbleImages == null) {
            bubbleImages = new Image[8];
            if (GameCanvas.bubbleImages[7] == null) {
                bubbleImages[7] = loadImage("/cm_7.png");
            }
        }

    }

    /**
     * Drops the bubble image; bubbleImages must already exist.
     */
    public void releaseCgImage() {
        if (GameCanvas.bubbleImages[7] != null) {
            bubbleImages[7] = null;
        }

    }

    /**
     * Loads /ug_0.png to /ug_3.png together; a second call returns early while they are loaded.
     */
    public static void loadUpgradeImages() {
        try {
            if (upgradeImages != null) {
                return;
            }

            upgradeImages = new Image[4];

            for (int i = 0; i < upgradeImages.length; ++i) {
                upgradeImages[i] = Image.createImage("/ug_" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void unloadUpgradeImages() {
        if (GameCanvas.upgradeImages != null) {
            for (int i = 0; i < GameCanvas.upgradeImages.length; ++i) {
                GameCanvas.upgradeImages[i] = null;
            }

            GameCanvas.upgradeImages = null;
        }

    }

    public void loadBackground() {
        if (GameCanvas.iconImage == null) {
            iconImage = loadImage("/game_cg_BG.png");
        }

    }

    public static void releaseBackground() {
        GameCanvas.iconImage = null;
        System.gc();
    }

    private static Image translucentFill;

    private static int translucentArgb;

    /**
     * Covers the rectangle with one translucent colour, argb holding the alpha in its top byte.
     */
    public static void fillTranslucent(Graphics graphics, int x1, int y1, int width, int height, int argb) {
        // The ARGB image is cached and rebuilt only when size or colour changes; a 208 by 208 fill
        // builds 43264 pixels, so alternating colours rebuilds it on each change.
        if (translucentFill == null || translucentFill.getWidth() != width || translucentFill.getHeight() != height
                || translucentArgb != argb) {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            translucentFill = Image.createRGBImage(pixels, width, height, true);
            translucentArgb = argb;
        }
        graphics.drawImage(translucentFill, x1, y1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Reads /a.bin: an unsigned short count, then a flag byte and an 8-byte level mask per cell,
     * then each cell's body. The texts and the frame image follow, and any error is drawn by
     * reportException.
     */
    public void loadLevelData() {
        try {
            GameCanvas.resourceStream = new DataInputStream(GameCanvas.class.getResourceAsStream("/a.bin"));
            GameCanvas.cellCount = resourceStream.readUnsignedShort();
            GameCanvas.flags = new byte[GameCanvas.cellCount];
            Cell.levelMasks = new long[GameCanvas.cellCount];

            int i;
            for (i = 0; i < GameCanvas.cellCount; ++i) {
                GameCanvas.flags[i] = resourceStream.readByte();
                Cell.levelMasks[i] = resourceStream.readLong();
            }

            GameCanvas.cells = new Cell[GameCanvas.cellCount];
            Cell.firstFrames = new int[GameCanvas.cellCount];

            for (i = 0; i < GameCanvas.cellCount; ++i) {
                // Bit 0x80 makes the entry share the Cell of entry flags & 0x7f, which must come
                // earlier in the file, and only a first-frame int follows; otherwise two bytes are
                // skipped and the Cell reads its own data.
                if ((GameCanvas.flags[i] & 0x80) != 0) {
                    GameCanvas.cells[i] = GameCanvas.cells[GameCanvas.flags[i] & 0x7f];
                    Cell.firstFrames[i] = resourceStream.readInt();
                } else {
                    resourceStream.readUnsignedShort();
                    Cell cell = new Cell();
                    GameCanvas.cells[i] = cell;
                    cell.readFrom(resourceStream, i);
                    Cell.firstFrames[i] = cell.firstFrame;
                }
            }

            resourceStream.close();
            GameCanvas.resourceStream = null;
            loadTexts();
            if (GameCanvas.frameImage == null) {
                frameImage = Image.createImage("/E62BG.png");
            }
        } catch (Exception e) {
            reportException("CGame LoadingLogoRes", e);
        }
    }

    public static void clearResourcesStub() {
    }

    /**
     * Forgets every key state and empties the queue; pointerPressed calls it before turning a tap
     * into a soft key press.
     */
    public static void resetKeys() {
        GameCanvas.keysDown = 0;
        GameCanvas.keysPressedNow = 0;
        GameCanvas.keysReleasedNow = 0;
        GameCanvas.keysHeldPrev = 0;
        GameCanvas.keyHoldCount = 0;
        GameCanvas.keyFrames = 0;
        GameCanvas.keyState = 0;

        for (int i = 0; i < 6; ++i) {
            GameCanvas.keyQueue[i] = 0;
        }

        GameCanvas.queueTail = 0;
        GameCanvas.queueHead = 0;
    }

    /**
     * Queues a snapshot of all held keys; when five are already waiting the new one is dropped and
     * false returned.
     */
    public static boolean pushKey(int keys) {
        if ((queueHead + 1) % 6 == queueTail) {
            return false;
        } else {
            GameCanvas.keyQueue[GameCanvas.queueHead] = keys;
            GameCanvas.queueHead = (queueHead + 1) % 6;
            return true;
        }
    }

    /**
     * Takes the oldest snapshot, or the live keyState when none waits, so a held key stays down
     * from frame to frame.
     */
    public static int popKey() {
        if (queueHead == queueTail) {
            return GameCanvas.keyState;
        } else {
            int keys = GameCanvas.keyQueue[queueTail];
            GameCanvas.queueTail = (queueTail + 1) % 6;
            return keys;
        }
    }

    /**
     * Turns the next snapshot into per-frame edges: a key pressed now is set in the snapshot but
     * not in keysDown. With keysDown 0 and a snapshot of 65536, keysPressedNow is 65536; on the
     * next frame, with no new snapshot, keyState is still 65536 and keysPressedNow is 0.
     */
    public static void updateKeys() {
        int keys = popKey();
        GameCanvas.keysPressedNow = ~GameCanvas.keysDown & keys;
        GameCanvas.keysReleasedNow = GameCanvas.keysDown & ~keys;
        GameCanvas.keysDown = keys;
        ++GameCanvas.keyFrames;
        if (keysPressedNow != 0) {
            // The same key pressed again within 4 frames is recorded in keysHeldPrev as a double
            // press, which lasts one frame.
            if (GameCanvas.keyHoldCount != 0 && keyFrames < 4 && keyHoldCount == keysPressedNow) {
                keysHeldPrev = keysPressedNow;
                GameCanvas.keyHoldCount = 0;
            } else {
                GameCanvas.keyFrames = 0;
                GameCanvas.keysHeldPrev = 0;
                GameCanvas.keyHoldCount = keysPressedNow;
            }
        } else if (keysHeldPrev != 0) {
            GameCanvas.keysHeldPrev = 0;
        }

    }

    public static boolean anyKeyPressed() {
        return keysPressedNow != 0;
    }

    /**
     * True only in the frame a key in mask went down; holding the key does not repeat it.
     */
    public static boolean isKeyDown(int mask) {
        return (keysPressedNow & mask) != 0;
    }

    /**
     * Adds the key's flag to keyState and queues the whole state, so a press and a release between
     * two frames still show up as one press. Presses are ignored once isGameOver is set.
     */
    public void keyPressed(int keyCode) {
        if (!isGameOver) {
            keyState |= keyCodeToFlag(keyCode);
            pushKey(keyState);
        }

        errorMessage = "";
        inputText = "";
    }

    /**
     * Clears the key's flag and queues the state; releases are accepted even while isGameOver is
     * set.
     */
    public void keyReleased(int keyCode) {
        keyState &= ~keyCodeToFlag(keyCode);
        pushKey(keyState);
    }

    /**
     * Taps act as soft keys: on screens 1 and 9 anywhere means the right soft key; elsewhere a 40
     * by 20 box in the bottom left or bottom right corner is the left or right soft key, compared
     * with raw canvas coordinates.
     */
    public void pointerPressed(int pointerX, int pointerY) {
        resetKeys();
        if (screenState == 1 || screenState == 9) {
            keyPressed(-7);
        } else {
            if (pointerX > 0 && pointerX < 40 && pointerY > 188 && pointerY < 208) {
                keyPressed(-6);
            } else if (pointerX > 168 && pointerX < 208 && pointerY > 188 && pointerY < 208) {
                keyPressed(-7);
            }

        }
    }

    /**
     * Code 0 maps to no flag, so this only queues the current state; paint releases the tapped
     * soft key itself after the frame.
     */
    public void pointerReleased(int pointerX, int pointerY) {
        keyReleased(0);
    }

    /**
     * Maps a key code to one flag bit: up 1, down 2, left 4, right 8, digits 0 to 9 as 1 << (4 +
     * d), '*' 16384, '#' 32768, left soft key 65536, right soft key 131072, fire 1048576. Each
     * flag accepts a few codes, among them the Canvas game action values UP 1, LEFT 2, RIGHT 5 and
     * DOWN 6; 0 means ignored.
     */
    public static int keyCodeToFlag(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                return 131072;
            case -21:
            case -6:
            case 21:
                return 65536;
            case -5:
            case 20:
                return 1048576;
            case -4:
            case 5:
                return 8;
            case -3:
            case 2:
                return 4;
            case -2:
            case 6:
                return 2;
            case -1:
            case 1:
                return 1;
            case 35:
            case 106:
                return 32768;
            case 42:
            case 117:
                return 16384;
            case 48:
            case 109:
                return 16;
            case 49:
            case 114:
                return 32;
            case 50:
            case 116:
                return 64;
            case 51:
            case 121:
                return 128;
            case 52:
            case 102:
                return 256;
            case 53:
            case 103:
                return 512;
            case 54:
            case 104:
                return 1024;
            case 55:
            case 118:
                return 2048;
            case 56:
            case 98:
                return 4096;
            case 57:
            case 110:
                return 8192;
            default:
                return 0;
        }
    }

    /**
     * Reads /s.bin, an unsigned short count followed by that many UTF strings, into buttonLabels.
     * Then it loads the current world's level table and sets the current level's four item slots:
     * all open with bought0, else the first three locked and the fourth open.
     */
    public static void loadTexts() {
        try {
            DataInputStream dataInputStream = new DataInputStream(GameCanvas.class.getResourceAsStream("/s.bin"));
            int count = dataInputStream.readUnsignedShort();
            GameCanvas.buttonLabels = new String[count];
            for (int i = 0; i < count; ++i) {
                buttonLabels[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();

            GameCanvas.levelData[worldIndex] = DataLoader.loadShortTable(worldIndex * 10 + 0, 10);

            if (GameCanvas.bought0) {
                for (int i = 0; i < 4; ++i) {
                    GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + i] = 0;
                }
            } else {
                for (int i = 0; i < 4; ++i) {
                    if (i == 3) {
                        GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + i] = 0;
                    } else {
                        GameCanvas.levelData[GameCanvas.worldIndex][GameCanvas.levelIndex][4 + i] = -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the tutorial: a fresh effect marker with a 20-frame life and the first step's
     * positions.
     */
    public static void initTraining() {
        GameCanvas.bonusPoints = 0;
        GameCanvas.effect = Board.createBoard(Board.EFFECT, 0, -25600, -25600, false);
        GameCanvas.effect.timeLimit = 20;
        GameCanvas.hintShown = false;
        applyTrainingPositions();
    }

  // Advances the training script once one of the keys listed for the current step is pressed.
  public static void updateTrainingStep() {
    if (!inTraining) return;
    boolean change = false;
    boolean showBg = false;
    // trainingData rows: [1] and [2] are the cursor row and column or -1, [3] an effect action or
    // -1, [4] and [5] its position, and from [6] the keys that end the step: 0 to 9 for digits, 12
    // up, 14 left, 18 down, 16 right, 15 fire, 25 fire or 5.
    for (int j = 0; j < trainingData[trainingStep].length - 6; j++) {
      int key = trainingData[trainingStep][6 + j];
      if (key < 10) {
        if (isKeyDown(1 << (4 + key))) change = true;
      } else {
        switch (key) {
          case 12:
            if (isKeyDown(1)) change = true;
            break;
          case 14:
            if (isKeyDown(4)) change = true;
            break;
          case 18:
            if (isKeyDown(2)) change = true;
            break;
          case 16:
            if (isKeyDown(8)) change = true;
            break;
          case 15:
            if (isKeyDown(1048576)) change = true;
            break;
          case 25:
            if (isKeyDown(1048576) || isKeyDown(512)) {
              change = true;
              showBg = true;
            }
            break;
        }
      }
    }

    if (change) {
      if (!showBg) {
        hintSkipped = true;
      }
      trainingStep++;
      // Step 17 shows label 117, the other steps label 101 + step.
      if (trainingStep == 17) {
        setMessage(buttonLabels[117], 204);
      } else {
        setMessage(buttonLabels[101 + trainingStep], 204);
      }
      fadeTimer = 0;
      // After the last step, tutorial mode ends on screen 115, while the first story level starts
      // its timers and timed play.
      if (trainingStep >= trainingData.length) {
        inTraining = false;
        hasPlayerControl = false;
        bottomPanelOffset = 0;
        Board.trainingMode = false;
        if (gameMode2 == 2) {
          enterScreen(115);
        } else {
          gameTimer.start();
          clock.start();
          enterScreen(10);
        }
      } else {
        applyTrainingPositions();
      }
    }
  }

  public static void drawBottomPanel() {
    screenGraphics.setColor(1728779);
    screenGraphics.fillRect(0, 136, 208, 60);
    drawScrollingText(screenGraphics, 104, 137, false, 1, 5000, 17);
  }

  public static void applyTrainingPositions() {
    if (inTraining) {
      if (trainingData[trainingStep][1] != -1) {
        Board.cursorRow = trainingData[trainingStep][1];
        Board.cursorCol = trainingData[trainingStep][2];
        // Shift binds looser than + and -, so the whole sum is shifted into 8-bit fixed point.
        // With cursorCol 2: (63 + 34) << 8 = 24832. With cursorRow 3, posY is (150 - 48) << 8 = 26112.
        Board.player.posX = 0x3F + Board.cursorCol * 17 << 8;
        Board.player.posY = 0x96 - Board.cursorRow * 16 << 8;
      } else {
        Board.player.posX = -100 << 8;
        Board.player.posY = -100 << 8;
      }
    }
    if (trainingData[trainingStep][3] != -1) {
      System.out.println("actor_training.m_x == " + (trainingData[trainingStep][4] << 8));
      System.out.println("actor_training.m_y == " + (trainingData[trainingStep][5] << 8));
      effect.setAction(trainingData[trainingStep][3], false);
      effect.posX = trainingData[trainingStep][4] << 8;
      effect.posY = trainingData[trainingStep][5] << 8;
    } else {
      effect.posX = -100 << 8;
      effect.posY = -100 << 8;
    }
  }

  /**
   * The number of tutorial steps is read from text label 40; tutorialTable holds the starting
   * board that buildLevel reads by row and column.
   */
  public static void loadTrainingData() {
    trainingData = DataLoader.loadShortTable(41, Integer.parseInt(buttonLabels[40]));
    tutorialTable = DataLoader.loadShortTable(58, 9);
  }

  // Loads the level one step per call and returns the reached step.
  public int loadLevelStep() {
    try {
      // The step number doubles as the percentage shown. With one sprite set the load takes 86
      // calls: steps 0 to 3, the idle steps up to 68, 68 to 73, then 80, 90, 91 to 98, 99 and 100.
      if (loadStep < 1) {
        // Training runs on world 0 level 0 of the story and always in tutorial mode 2.
        if (worldIndex == 0 && levelIndex == 0 && gameMode2 == 0 || gameMode2 == 2) {
          inTraining = true;
          if (inTraining) {
            trainingStep = 0;
            System.out.println("InitTraining");
            loadTrainingData();
          }
        } else {
          inTraining = false;
        }
        loadStep = 1;
      } else if (loadStep < 2) {
        unloadLevel(true);
        System.out.println("LoadLevel;level === " + worldIndex);
        loadStep = 2;
      } else if (loadStep < 3) {
        loadStep = 3;
      } else if (loadStep < 3 + gliFiles.length) {
        loadGliFile(loadStep - 3, true);
        System.out.println("IOD");
        loadStep++;
      } else if (loadStep < 68) {
        loadStep++;
      } else if (loadStep == 68) {
        buildLevel();
        loadStep = 69;
      } else if (loadStep == 69) {
        loadStep = 70;
      } else if (loadStep == 70) {
        loadStep = 71;
      } else if (loadStep == 71) {
        loadStep = 72;
      } else if (loadStep == 72) {
        loadStep = 73;
      } else if (loadStep == 73) {
        loadStep = 80;
      } else if (loadStep == 80) {
        loadHudImages();
        loadStep = 90;
      } else if (loadStep == 90) {
        loadLevelImages(worldIndex);
        loadStep++;
      } else if (loadStep < 99) {
        // Per-level state, set again on each call from 91 to 98.
        swapFromRow = -1;
        swapFromCol = -1;
        swapToRow = -1;
        swapToCol = -1;
        swapIndex = -1;
        swapState = 0;
        refreshCount = 5;
        bombCount = 2;
        Board.levelScore = 0;
        Board.comboCount = 0;
        elapsedTicks = 0;
        Board.moveCount = 0;
        levelCleared = false;
        bonusScore = 0;
        if (gameMode2 != 0) {
          GameState.score = 0;
        }
        // Story score carries over from totalScore; the other modes start at 0.
        if (gameMode2 == 0) {
          GameState.score = totalScore;
        }
        loadStep++;
      } else if (loadStep == 99) {
        actorSlotIndex = new short[actorSlotCount];
        initLevelObjects();
        loadStep++;
      } else if (loadStep == 100) {
        prepareLevel();
        onLevelLoaded();
        if (soundOn && gameMode2 != 1) {
          playSound(1, -1);
        }
        if (inTraining) {
          bottomPanelOffset = -50;
        } else {
          bottomPanelOffset = 0;
        }
        topPanelOffset = -10;
        // Challenge always lasts 60 seconds; story uses the level's time at [3].
        if (gameMode2 != 0) {
          timeLimit = 60;
          gameTimer.setDuration(60000L);
          gameTimer.reset();
          clock.reset();
        } else {
          gameTimer.setDuration(levelData[worldIndex][levelIndex][3] * 1000);
          gameTimer.reset();
          clock.reset();
        }
        // Training starts without the timers, which updateTrainingStep starts after the last step.
        if (inTraining) {
          initTraining();
          enterScreen(113);
        } else {
          enterScreen(10);
          gameTimer.start();
          clock.start();
        }
        System.gc();
      }
      Logger.status("loading level " + loadStep + "%, : ");
    } catch (Exception e) {
      reportException("CGame LoadLevel", e);
      Logger.logException(e);
    }
    return loadStep;
  }

  /**
   * World art from /l<w>/l<w>_1.png, _3 and _8, loaded once until unloadLevelImages drops the
   * array.
   */
  public static void loadLevelImages(int worldIdx) {
    try {
      if (digitImages2 == null) {
        digitImages2 = new Image[10];
        digitImages2[1] = Image.createImage("/l" + worldIdx + "/l" + worldIdx + "_" + 1 + ".png");
        digitImages2[3] = Image.createImage("/l" + worldIdx + "/l" + worldIdx + "_" + 3 + ".png");
        digitImages2[8] = Image.createImage("/l" + worldIdx + "/l" + worldIdx + "_" + 8 + ".png");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void unloadLevelImages() {
    if (digitImages2 != null) {
      for (int i = 0; i < levelCounts[worldIndex]; i++) {
        digitImages2[i] = null;
      }
      digitImages2 = null;
    }
  }

  /**
   * Play screen images, loaded once at step 80 of the level load; releaseHudImages drops most of
   * them.
   */
  public static void loadHudImages() {
    try {
      if (numberSprite == null) {
        numberSprite = Image.createImage("/s_num.png");
      }
      if (hintSprite == null) {
        hintSprite = Image.createImage("/hint.png");
      }
      if (helpHintImage == null) {
        helpHintImage = Image.createImage("/helpHint.png");
      }
      if (controlImage == null) {
        controlImage = Image.createImage("/gameCon.png");
      }
      if (bgSprite == null) {
        bgSprite = Image.createImage("/gameScoreANI.png");
      }
      if(buttonImage == null){
        buttonImage = loadImage("/anniu.png");
      }
      if(scoreSprite == null){
        scoreSprite = loadImage("/hintNum.png");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void releaseLevelResources() {}

  /**
   * Drops the level: object tables, the selection, hints, actors, board, effect and item counters.
   * With releaseAll the sprite sets, level sprite and map grid go as well.
   */
  public static void unloadLevel(boolean releaseAll) {
    actorFlags = null;
    objectIds = null;
    actorSlotIndex = null;
    objectTimes = null;
    objectXs = null;
    objectYs = null;
    tileIds = null;
    tileFlags = null;
    layerData = null;
    collisionData = null;
    selectedRow = -1;
    selectedCol = -1;
    selectedIndex = -1;
    pieceSelected = false;
    levelTexts = null;
    Board.tileData = null;
    Board.tileStates = null;
    clearHints();
    needsReload = true;
    resetActors();
    eventCount = 0;
    selectedRow = -1;
    selectedCol = -1;
    selectedIndex = -1;
    selectedPiece = null;
    pieceSelected = false;
    Board.resetBoard();
    resetEffect();
    eventPending = false;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    System.gc();
    if (releaseAll) {
      releaseLevelResources();
      for (int i = 0; i < gliFiles.length; i++) {
        gliFiles[i] = null;
      }
      for (int i = 0; i < cells.length; i++) {
        cells[i].sprite = null;
      }
      levelSprite = null;
      mapGrid = null;
    }
    levelReady = false;
    Logger.log("unloadlevel ");
    System.gc();
  }

  /**
   * With loadAll a missing set is always loaded. Otherwise it loads only when bit playerLevel of
   * its mask is set; playerLevel 2 tests 1L << 2 = 4.
   */
  public static void loadGliFile(int index, boolean loadAll) throws Exception {
    if (loadAll) {
      if (gliFiles[index] == null) {
        gliFiles[index] = new SpriteSet();
        gliFiles[index].load(gliFileNames[index]);
        gliFiles[index].setOrigin(0, 0);
        gliFiles[index].prepare();
      }
    } else if ((Cell.levelMasks[index] & 1L << playerLevel) != 0L && gliFiles[index] == null) {
      gliFiles[index] = new SpriteSet();
      gliFiles[index].load(gliFileNames[index]);
      gliFiles[index].setOrigin(0, 0);
      gliFiles[index].prepare();
    }
    Logger.log("loadGli : " + index);
  }

  /**
   * Joins length bytes with the first byte highest: bytes 0x01 and 0x02 give 258.
   */
  public static int readBigEndian(byte[] data, int offset, int length, boolean flag) {
    int value = 0;
    for (int i = 0; i < length; i++) {
      value = value << 8 | data[offset + i] & 0xff;
    }
    return value;
  }

  /**
   * Signed 16-bit value from two bytes: 0xFF and 0x10 give -240, since only the low byte is
   * masked.
   */
  public static short combineBytes(byte high, byte low) {
    return (short) (high << 8 | low & 0xff);
  }

  public static void playSound(int id, int loops) {}

  public static void onLevelLoaded() {}

  public static byte readByte(DataInputStream stream) throws Exception {
    int pos = 0;
    return stream.readByte();
  }

  public static byte readByteMasked(DataInputStream stream) throws Exception {
    int pos = 0;
    return (byte) (stream.readByte() & 0xff);
  }

  /**
   * Two bytes big-endian as 0 to 65535: 0xFF and 0xFE give 65534, where readShort gives -2.
   */
  public static int readUnsignedShort(DataInputStream stream) throws Exception {
    int pos = 0;
    return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
  }

  public static short readShort(DataInputStream stream) throws Exception {
    int pos = 0;
    return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
  }

  /**
   * Four bytes big-endian: 0, 0, 1, 0 give 256.
   */
  public static int readInt(DataInputStream stream) throws Exception {
    int pos = 0;
    return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16 | (stream.readByte() & 0xff) << 8
        | stream.readByte() & 0xff;
  }

  // Returns the number of bytes read, or -1 on a bad buffer or a read error.
  public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) throws Exception {
    if (buffer == null) {
      return -1;
    }
    if (offset + length > buffer.length) {
      return -1;
    }
    int count = 0;
    while (count < length) {
      try {
        buffer[offset + count] = stream.readByte();
        count++;
      } catch (Exception e) {
        return -1;
      }
    }
    return count;
  }

  /**
   * drawRegion that drops its exceptions, such as a region reaching outside the image.
   */
  public static void drawRegionSafe(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
    try {
      screenGraphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    } catch (Exception e) {
    }
  }

  public static void reportException(String where, Exception e) {
    // Draws in red over the current frame, so screenGraphics must already be set.
    screenGraphics.setColor(16711680);
    screenGraphics.drawString(where, 10, 10, 20);
    screenGraphics.drawString(e.toString(), 0, 50, 20);
    System.out.println("Catch Exception in: " + where);
    e.printStackTrace();
  }

  /**
   * Returns null when the image cannot be created, after drawing the error.
   */
  public static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    } catch (Exception e) {
      reportException("CGame createImage=" + path, e);
    }
    return image;
  }

  public static void resetClip() {
    screenGraphics.setClip(0, 0, 208, 208);
  }

  /**
   * Ends the hint flash (level + 1) * 5000 ms after updateEffect started it: 15 s at level 2.
   */
  public static void checkHintTimeout(int level) {
    if (System.currentTimeMillis() - hintStartTime >= (level + 1) * 5000) {
      flashActive = false;
      hintStartTime = System.currentTimeMillis();
    }
  }

  /**
   * helpHintImage holds three frames side by side, cycled on each call; the hint sits 15 pixels
   * right of the gem.
   */
  public static void drawHelpHint(int row, int col, int mode) {
    screenGraphics.drawRegion(helpHintImage, 0 + hintFrame * (helpHintImage.getWidth() / 3), 0, helpHintImage.getWidth() / 3,
        helpHintImage.getHeight(), 0, (actors[Board.cells[row][col]].posX + 8 >> 8) + 15,
        actors[Board.cells[row][col]].posY >> 8, 0);
    hintFrame = ++hintFrame > 2 ? 0 : hintFrame;
  }

  // Draws the hint only over a piece that is in its idle action.
  public static void drawHintIfReady(int row, int col) {
    int index = Board.cells[row][col];
    if (index != -1 && index != -2 && actors[index] != null
        && (actors[index].action == actors[index].type * 32 + Board.ACTION_IDLE || actors[index].action == actors[index].type * 32 + Board.ACTION_SPECIAL)) {
      drawHelpHint(row, col, 0);
    }
  }

  public static void checkBlinkTimeout(long interval) {
    if (System.currentTimeMillis() - blinkStartTime >= interval) {
      blinking = false;
      blinkStartTime = System.currentTimeMillis();
    }
  }

  public static void resetEffect() {
    effectPhase = 0;
    blinking = false;
    effectType = 0;
    effectSpeed = 40;
  }

  /**
   * Applies the effect started by the hint item (type 1) or the bomb key (type 2) in one call:
   * type 1 starts the hint flash and its timer, type 2 flashes the area white and sets
   * Board.flashDone, and Board.refill(3, 3) runs for both. blinking is cleared at the end, so it
   * runs once per start.
   */
  public static void updateEffect() {
    effectX = (effectX += effectSpeed) < 150 ? effectX : 150;
    effectY = (effectY += effectSpeed) < 146 ? effectY : 146;
    effectSpeed = (effectSpeed += 4) < 30 ? effectSpeed : 4;
    Board.refill(3, 3);
    if (effectType == 1) {
      flashActive = true;
      hintStartTime = System.currentTimeMillis();
    } else if (effectType == 2) {
      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(0, 0, 208, 208);
      Board.flashDone = true;
    }
    blinking = false;
    resetEffect();
    effectPhase = ++effectPhase < 3 ? effectPhase : 0;
  }

    /**
     * Blast of a guardian skill around a random cell. i picks the shape: the centre and its four
     * neighbours (5 cells), the 3 by 3 square (9), that square plus the four cells two steps away
     * (13), and those plus the eight knight-move cells (21). removeGem skips empty cells.
     */
    public static void revealAround(int i) {
        // two cells from the centre stay on the 9 x 7 board
        cursor = RandomUtil.nextInt(2, 6);
        posCol = RandomUtil.nextInt(2, 4);
        if (Board.cells[cursor][posCol] != -1 && Board.cells[cursor][posCol] != -2) {
            if (Board.cells[cursor][posCol] != -1) {
                if (actors[Board.cells[cursor][posCol]].gemState != -1) {
                    currentCell = Board.cells[cursor][posCol];
                    Board.markCell(cursor, posCol);
                }
            }
        }
        switch (i) {
            case 0:
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 1];
                removeGem(currentCell);
                break;

            case 1:
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol - 1];
                removeGem(currentCell);
                break;

            case 2:
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol - 1];
                removeGem(currentCell);

                currentCell = Board.cells[cursor + 2][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 2][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 2];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 2];
                removeGem(currentCell);
                break;

            case 3:
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol - 1];
                removeGem(currentCell);

                currentCell = Board.cells[cursor + 2][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 2][posCol];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol + 2];
                removeGem(currentCell);
                currentCell = Board.cells[cursor][posCol - 2];
                removeGem(currentCell);

                currentCell = Board.cells[cursor - 2][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 2][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol + 2];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol + 2];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 2][posCol + 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 2][posCol - 1];
                removeGem(currentCell);
                currentCell = Board.cells[cursor + 1][posCol - 2];
                removeGem(currentCell);
                currentCell = Board.cells[cursor - 1][posCol - 2];
                removeGem(currentCell);
                break;
            default:
                break;
        }
    }// 付费状态存档的key

    /**
     * Draws the last clear's points over the gem at row i, column j, rising 2 pixels per call
     * until 10 above.
     */
    public static void drawCell(int i, int j) {
        int x = actors[Board.cells[i][j]].posX >> 8;
        int y = (actors[Board.cells[i][j]].posY >> 8) - flashOffset;
        drawNumber(bgSprite, Board.lastClearPoints, x, y, 11, -3, 0, screenGraphics);
        flashOffset = (flashOffset += 2) > 10 ? 10 : flashOffset;
    }

    public static void drawCountdown() {
        if (!countdownShowing) {
            return;
        }
        // 图片左右两半为两帧，交替绘制
        screenGraphics.drawRegion(controlImage, 0
                                                + digitFrame * (controlImage.getWidth() / 2), 0, controlImage.getWidth() / 2,
                controlImage.getHeight(), 0, 0, 80 + digitOffset, 0);

        digitFrame = ++digitFrame > 1 ? 0 : digitFrame;
        screenGraphics.setColor(0xff658d);
        screenGraphics.drawString((countdown2 / 3) + "", 30, 82
                                                             + digitOffset, 0);

        // 上移到-10后复位并结束显示
        digitOffset = --digitOffset < -10 ? -10 : digitOffset;
        if (digitOffset == -10) {
            digitOffset = 0;
            countdownShowing = false;
        }
    }

    public static void onIdle() {
    }

    /**
     * Clears countdown2 once i ms have passed since lastTickTime.
     */
    public static void checkTimeout(int i) {
        if (System.currentTimeMillis() - lastTickTime >= i) {
            countdown2 = 0;
        }
    }

    private static void saveGateRecord() {
        try {
            RecordStore recordstore = RecordStore.openRecordStore(
                    "RMSPAYFORGATENUM", true);
            // Only byte 0 changes. gatePaid is narrowed to a byte, so values above 127 are stored
            // negative.
            gateRecordData[0] = (byte) gatePaid;
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(gateRecordData, 0,
                        gateRecordData.length);
            } else {
                recordstore.setRecord(1, gateRecordData, 0,
                        gateRecordData.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void saveItemRecord() {
        try {
            RecordStore recordstore = RecordStore.openRecordStore(
                    "RMSPAYFORITEM", true);
            // Same single-record layout as saveGateRecord, with itemsPaid in byte 0.
            itemRecordData[0] = itemsPaid;
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(itemRecordData, 0,
                        itemRecordData.length);
            } else {
                recordstore.setRecord(1, itemRecordData, 0,
                        itemRecordData.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onSmsSent(Object obj) {
        System.out.println("短信发送完毕");
    }

    // 回调接口，充值成功后执行的逻辑
    public void onSuccess(Object obj) {
        // The purchase that succeeded is read from screenState, and on screens 106 and 200 also
        // from purchaseKind. Any other state skips the switch but still runs the shared steps after
        // it.
        switch (screenState) {
            case 10:
            case 11:
                // 增加60秒
                gameTimer.setTime(gameTimer.getTime() + 60000L);
                break;

            case 106:
            case 200:
                // Points: the pool becomes 12 and is saved, and every upgrade is cleared so all 12
                // points can be spent afresh.
                if (purchaseKind == 1) {
                    pending[1] = 1;
                    SmsConfirmCanvas.saveInt(saveKeys[1], pending[1]);
                    bought1 = true;
                    propPoints = 12;
                    upgradePoints = propPoints;
                    System.out.println("upGradePoints_rms_succes==" + propPoints);
                    saveGameData();
                    //初始化
                    timeToolLevel = 0;
                    arrowBombLevel = 0;
                    typeBombLevel = 0;
                    showHintLevel = 0;
                    randomBombLevel = 0;
                    spiteTimeLevel = 0;
                    stageBoxLevel = 0;
                    stageBombLevel = 0;
                    for (int i = 0; i < bonusCounts.length; i++) {
                        bonusCounts[i] = 0;
                    }
                } else if (purchaseKind == 2) {
                    // Items: the flag is saved under its key and in its own record, and itemBought
                    // brings up the notice on the upgrade screen.
                    pending[0] = 1;
                    SmsConfirmCanvas.saveInt(saveKeys[0], pending[0]);
                    bought0 = true;
                    itemsPaid = 1;
                    saveItemRecord();
                    itemBought = true;
                }
                break;
            case 107:
                // Activation: the flag is saved and play goes on to the upgrade screen.
                pending[2] = 1;
                SmsConfirmCanvas.saveInt(saveKeys[2], pending[2]);
                bought2 = true;
                gatePaid = 1;
                saveGateRecord();
                loadCgImages();
                loadUpgradeImages();
                stopMusic();
                enterScreen(106);
                break;
        }
        System.out.println("激活成功");
        resetKeys();
        if (dialog != null) {
            dialog = null;
        }
        clearTextCache();
        // Hands the display back to the game canvas.
        Display.getDisplay(Main.instance).setCurrent(Main.canvas);
    }

    // 充值失败后的逻辑处理，页面跳转，状态重置
    public void onFailure(Object obj) {
        // Failure undoes the matching flag under the same screenState and purchaseKind rules as
        // onSuccess.
        switch (screenState) {
            case 10:
            case 11:
                enterScreen(93);
                break;

            case 106:
            case 200:
                if (purchaseKind == 1) {
                    pending[1] = 0;
                    SmsConfirmCanvas.saveInt(saveKeys[1], pending[1]);
                    bought1 = false;
                } else if (purchaseKind == 2) {
                    pending[0] = 0;
                    SmsConfirmCanvas.saveInt(saveKeys[0], pending[0]);
                    bought0 = false;
                }
                //初始化数据
                upgradePoints = propPoints;
                timeToolLevel = 0;
                arrowBombLevel = 0;
                typeBombLevel = 0;
                showHintLevel = 0;
                randomBombLevel = 0;
                spiteTimeLevel = 0;
                stageBoxLevel = 0;
                stageBombLevel = 0;
                for (int i = 0; i < bonusCounts.length; i++) {
                    bonusCounts[i] = 0;
                }
                enterScreen(106);
                break;
            // A failed activation puts story progress back to level index 5 and saves it, so
            // finishing that level meets the activation offer again; then back to the menus.
            case 107:
                pending[2] = 0;
                SmsConfirmCanvas.saveInt(saveKeys[2], pending[2]);
                bought2 = false;
                levelIndex = 5;
                mapIndex = 5;
                saveGameData();
                unload();
                releaseImages();
                unloadLevelImages();
                continueAvailable = true;
                releaseHudImages();
                clearResourcesStub();
                enterScreen(90);
                break;
        }
        System.out.println("激活失败");
        resetKeys();
        if (dialog != null) {
            dialog = null;
        }
        clearTextCache();
        Display.getDisplay(Main.instance).setCurrent(Main.canvas);
    }

    /**
     * Screen 202: the notice that challenge mode needs the activation, lines of helpTexts[0]
     * placed in the middle; the right soft key returns to the mode menu.
     */
    private void drawHelpScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xffffff);
        for (int i = 0; i < splitLines(helpTexts[0]).length; i++) {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString(splitLines(helpTexts[0])[i], (208 - charWidth * 6) / 2, (208 - fontHeight * 4) / 2 + (fontHeight + 5) * i, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("返回", 208 - charWidth * 3, 208 - fontHeight * 2, Graphics.TOP | Graphics.LEFT);
        if (isKeyDown(131072)) {
            enterScreen(104);
        }
    }

    // 按'\n'切分；末尾没有'\n'的部分不计入
    public static String[] splitLines(String s) {
        String s1 = "";
        Vector vector = new Vector();
        int i = s.length();
        for (int j = 0; j < i; j++) {
            if (s.charAt(j) != '\n') {
                s1 += s.charAt(j);
            } else {
                vector.addElement(s1);
                s1 = "";
            }
        }

        String as[] = new String[vector.size()];
        vector.copyInto(as);
        return as;
    }

	// Cell values -1 and -2 hold no gem; every other value indexes actors.
	// Tests each move pattern and passes its anchor cell to drawHintIfReady.
	public static void drawMoveHints() {
		// Rows 0 to 6 and columns 0 to 4 keep i + 2 and j + 2 on the board. The anchor is marked
		// when (i + 1, j + 1) and (i + 2, j + 1) match it, or (i + 1, j + 1) and (i + 1, j + 2).
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 5; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 2][j + 1] != -1
						&& Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j + 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 2][j + 1] != -1
						&& Board.cells[i + 1][j + 1] != -1 && Board.cells[i + 1][j + 2] != -1 && Board.cells[i + 1][j + 1] != -2
						&& Board.cells[i + 2][j + 1] != -2 && Board.cells[i + 1][j + 1] != -2 && Board.cells[i + 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j + 1]].type
						|| Board.cells[i + 1][j + 1] != -2 && Board.cells[i + 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j + 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Mirror of the first pattern towards lower rows: (i - 1, j + 1) with (i - 2, j + 1) or
		// with (i - 1, j + 2).
		for (int i = 8; i >= 2; i--)
			for (int j = 0; j < 5; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 2][j + 1] != -1
						&& Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j + 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 2][j + 1] != -1
						&& Board.cells[i - 1][j + 1] != -1 && Board.cells[i - 1][j + 2] != -1 && Board.cells[i - 1][j + 1] != -2
						&& Board.cells[i - 2][j + 1] != -2 && Board.cells[i - 1][j + 1] != -2 && Board.cells[i - 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j + 1]].type
						|| Board.cells[i - 1][j + 1] != -2 && Board.cells[i - 1][j + 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j + 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Mirror towards lower columns: (i + 1, j - 1) with (i + 2, j - 1) or with (i + 1, j - 2).
		for (int i = 0; i < 7; i++)
			for (int j = 6; j >= 2; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 2][j - 1] != -1
						&& Board.cells[i + 1][j - 2] != -1 && Board.cells[i + 1][j - 2] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 2][j - 1] != -1
						&& Board.cells[i + 1][j - 1] != -1 && Board.cells[i + 1][j - 2] != -1 && Board.cells[i + 1][j - 1] != -2
						&& Board.cells[i + 2][j - 1] != -2 && Board.cells[i + 1][j - 1] != -2 && Board.cells[i + 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j - 1]].type
						|| Board.cells[i + 1][j - 1] != -2 && Board.cells[i + 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 1][j - 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// Both mirrored: (i - 1, j - 1) with (i - 2, j - 1) or with (i - 1, j - 2).
		for (int i = 8; i >= 2; i--)
			for (int j = 6; j >= 2; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 2][j - 1] != -1
						&& Board.cells[i - 1][j - 2] != -1 && Board.cells[i - 1][j - 1] != -1 && Board.cells[i][j] != -1
						&& Board.cells[i][j] != -2 && (Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 2][j - 1] != -1
						&& Board.cells[i - 1][j - 1] != -1 && Board.cells[i - 1][j - 2] != -1 && Board.cells[i - 1][j - 1] != -2
						&& Board.cells[i - 2][j - 1] != -2 && Board.cells[i - 1][j - 1] != -2 && Board.cells[i - 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j - 1]].type
						|| Board.cells[i - 1][j - 1] != -2 && Board.cells[i - 1][j - 2] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 1]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 1][j - 2]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// A gap of one: (i, j + 2) and (i, j + 3), or (i + 2, j) and (i + 3, j), match the anchor.
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 4; j++) {
				if (Board.cells[i][j] != -1 && Board.cells[i][j + 2] != -1 && Board.cells[i + 2][j] != -1 && Board.cells[i][j + 3] != -1
						&& Board.cells[i + 3][j] != -1 && Board.cells[i][j] != -1 && Board.cells[i][j] != -2 && (Board.cells[i][j + 2] != -1
						&& Board.cells[i][j + 3] != -1 && Board.cells[i + 2][j] != -1 && Board.cells[i + 3][j] != -1
						&& Board.cells[i][j + 2] != -2 && Board.cells[i][j + 3] != -2 && Board.cells[i + 2][j] != -2
						&& Board.cells[i + 3][j] != -2 && actors[Board.cells[i][j]].type == actors[Board.cells[i][j + 2]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i][j + 3]].type
						|| Board.cells[i + 2][j] != -2 && Board.cells[i + 3][j] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 2][j]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i + 3][j]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// The same gap pattern from the other ends: (i, j - 2) and (i, j - 3), or (i - 2, j) and
		// (i - 3, j).
		for (int i = 8; i >= 3; i--)
			for (int j = 6; j >= 3; j--) {
				if (Board.cells[i][j] != -1 && Board.cells[i][j - 2] != -1 && Board.cells[i][j - 3] != -1 && Board.cells[i - 3][j] != -1
						&& Board.cells[i - 2][j] != -1 && Board.cells[i][j] != -1 && Board.cells[i][j] != -2 && (Board.cells[i][j - 2] != -1
						&& Board.cells[i][j - 3] != -1 && Board.cells[i - 2][j] != -1 && Board.cells[i - 3][j] != -1
						&& Board.cells[i][j - 2] != -2 && Board.cells[i][j - 3] != -2 && Board.cells[i - 2][j] != -2
						&& Board.cells[i - 3][j] != -2 && actors[Board.cells[i][j]].type == actors[Board.cells[i][j - 2]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i][j - 3]].type
						|| Board.cells[i - 2][j] != -2 && Board.cells[i - 3][j] != -2
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 2][j]].type
						&& actors[Board.cells[i][j]].type == actors[Board.cells[i - 3][j]].type)) {
					drawHintIfReady(i, j);
				}
			}

		// V shape: (i + 1, j + 1) and (i + 1, j - 1) match the anchor.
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

		// (i + 1, j - 1) and (i - 1, j - 1) match the anchor.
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

		// (i - 1, j + 1) and (i - 1, j - 1) match the anchor.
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

		// (i + 1, j + 1) and (i - 1, j + 1) match the anchor.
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
	 * Type bomb: clears gems of one random colour, stopping after 3, 5, 7 or 9 of them for flag 0
	 * to 3; dropCounter counts the ones cleared and is reset when the limit is hit. Each gem is
	 * marked, the board updated and the gem triggered, and a special gem counts towards the goal
	 * up to the level's target.
	 */
	public static void removeColor(int flag) {
		int color = RandomUtil.nextInt(0, 4);
		for (int j = 0; j < Board.ROWS; j++)
			for (int i = 0; i < Board.COLS; i++) {
				if (!(Board.cells[j][i] != -1 && Board.cells[j][i] != -2))
					continue;

				switch (flag) {
					case 0:
						if (Board.cells[j][i] == -1 || Board.cells[j][i] == -2 || actors[Board.cells[j][i]].hasFlag(Board.FLAG_MARKED) || Board.cells[j][i] == -1
								|| Board.cells[j][i] == -2 || actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							// The gem is triggered first. Only then does a special gem add one to
							// goalGemsCollected, and only up to the level ceiling.
							if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
								Board.goalGemsCollected++;
						}

						if (dropCounter < 2) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 1:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(Board.FLAG_MARKED) || Board.cells[j][i] == -1 || Board.cells[j][i] == -2
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
								Board.goalGemsCollected++;
						}

						if (dropCounter < 4) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 2:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(Board.FLAG_MARKED) || Board.cells[j][i] == -2 || Board.cells[j][i] == -1
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
								Board.goalGemsCollected++;
						}

						if (dropCounter < 6) {
							dropCounter++;
							break;
						}

						dropCounter = 0;
						return;
					case 3:
						if (Board.cells[j][i] == -1 || actors[Board.cells[j][i]].hasFlag(Board.FLAG_MARKED) || Board.cells[j][i] == -2 || Board.cells[j][i] == -1
								|| actors[Board.cells[j][i]].type == -1 || actors[Board.cells[j][i]].type != color)
							break;

						Board.markCell(j, i);
						Board.updateBoard();
						actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
						if (actors[Board.cells[j][i]].special) {
							if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
								Board.goalGemsCollected++;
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
	 * Arrow bomb from the cursor at row and column cursorY: flag 0 clears the row's cells before
	 * the cursor column, 1 the whole row, 2 the row and the column from the cursor row to the last
	 * row, 3 the whole row and the whole column. Special gems count towards the goal up to the
	 * target.
	 */
	public static void clearLine(int row, int cursorY, int flag) {
		switch (flag) {
			case 0:
				for (int i = 0; i < cursorY; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}
				break;
			case 1:
				for (int i = 0; i < Board.COLS; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}
				break;
			case 2:
				for (int i = 0; i < Board.COLS; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}

				for (int i = row; i < Board.ROWS; i++) {
					if (Board.cells[i][cursorY] == -2 || Board.cells[i][cursorY] == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].type == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
					}

					Board.updateBoard();
					actors[Board.cells[i][cursorY]].trigger(actors[Board.cells[i][cursorY]]);
				}

				break;
			case 3:
				for (int i = 0; i < Board.COLS; i++) {
					if (Board.cells[row][i] == -2 || Board.cells[row][i] == -1)
						continue;

					if (actors[Board.cells[row][i]].type == -1)
						continue;

					if (actors[Board.cells[row][i]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
					}

					Board.updateBoard();
					actors[Board.cells[row][i]].trigger(actors[Board.cells[row][i]]);
				}

				for (int i = 0; i < Board.ROWS; i++) {
					if (Board.cells[i][cursorY] == -2 || Board.cells[i][cursorY] == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].type == -1)
						continue;

					if (actors[Board.cells[i][cursorY]].special) {
						if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
							Board.goalGemsCollected++;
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
	 * Goal gem skill: triggers special gems that have landed, in story only while the goal is not
	 * yet reached. With lastScore starting at 0 it stops after flag + 3 gems, so 3 at level 0.
	 */
	public static void activateSpecials(int flag) {
		for (int j = 0; j < Board.ROWS; j++)
			for (int i = 0; i < Board.COLS; i++) {
				if (Board.cells[j][i] == -2 || Board.cells[j][i] == -1 || !actors[Board.cells[j][i]].special || !actors[Board.cells[j][i]].hasFlag(Board.FLAG_LANDED)
						|| actors[Board.cells[j][i]].type == -1)
					continue;

				if (!(gameMode2 == 0 && Board.goalGemsCollected < levelData[worldIndex][levelIndex][1] || gameMode2 == 1))
					continue;

				Board.updateBoard();
				actors[Board.cells[j][i]].trigger(actors[Board.cells[j][i]]);
				Board.playEffect(1, j, i);
				// Unlike the other helpers, this adds to goalGemsCollected with no ceiling check, so in
				// mode 1 it can pass the level value.
				Board.goalGemsCollected++;
				if (lastScore >= flag + 2) {
					lastScore = 0;
					return;
				}
				lastScore++;
			}

	}

	/**
	 * Turns gems into goal gems with numToMark + 2 random tries; a try that lands on an empty
	 * cell, a goal gem already or a gem in action 192 is lost, so fewer may be marked.
	 */
	public static void markSpecials(int numToMark) {
		for (int i = 0; i < numToMark + 2; i++) {
			int j = RandomUtil.nextInt(1, 8);
			int k = RandomUtil.nextInt(1, 6);

			if (Board.cells[j][k] == -2 || Board.cells[j][k] == -1 || actors[Board.cells[j][k]].type == -1 || actors[Board.cells[j][k]].special
					|| actors[Board.cells[j][k]].action == 192)
				continue;

			short gemId = Board.cells[j][k];
			actors[gemId].special = true;
			actors[gemId].action = actors[gemId].type * 32 + Board.ACTION_SPECIAL;
		}

		Board.playEffect(0, 4, 3);
	}

	/**
	 * Triggers one gem by index. Empty markers and type -1 are ignored, and a special gem adds to
	 * goalGemsCollected up to the level ceiling.
	 */
	public static void removeGem(int gemId) {
		if (gemId == -2 || gemId == -1)
			return;

		if (actors[gemId].type == -1)
			return;

		if (actors[gemId].special) {
			if (Board.goalGemsCollected < levelData[worldIndex][levelIndex][1])
				Board.goalGemsCollected++;
		}

		Board.updateBoard();
		actors[gemId].trigger(actors[gemId]);
	}

    /** Stops and frees the music. */
    public static void stopMusic() {
        if (bgMusic != null) {
            try {
                bgMusic.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bgMusic.close();
            bgMusic = null;
        }
    }

    /**
     * Starts track (an entry of musicTracks) looping loops times, -1 for ever, when music is
     * on (musicOn). A phone that cannot play it stays silent.
     */
    public static void playMusic(int track, int loops) {
        if (!musicOn) {
            return;
        }
        stopMusic();
        try {
            bgMusic = Manager.createPlayer(GameCanvas.class.getResourceAsStream(musicTracks[track] + ".wav"), "audio/x-wav");
            bgMusic.setLoopCount(loops);
            bgMusic.start();
        } catch (Exception e) {
            bgMusic = null;
        }
    }

    /** Drops the play screen's HUD images that loadHudImages loads. */
    public static void releaseHudImages() {
        numberSprite = null;
        hintSprite = null;
        helpHintImage = null;
        controlImage = null;
        bgSprite = null;
        scoreSprite = null;
    }

    public static void clearCursorImage() {
        cursorImage = null;
    }

    /** The text screens start again at their first page. */
    public static void clearPages() {
        helpPage = 0;
        aboutScroll = 0;
    }

    /** Forgets the keys pressed so far. */
    public static void clearClicks() {
        clickCount = 0;
        resetKeys();
    }

    public static void clearHints() {
        flashActive = false;
        hintShown = false;
        hintFrame = 0;
    }

    /**
     * Takes a shell from the free list onto the active list, for the static actor actorId or, when
     * actorId is negative, for a new dynamic actor. reset gives the shell a fresh actor's state.
     * Returns null when every shell is in use.
     */
    public static Board activateActor(int actorId, boolean reset) {
        int shell = freeListHead;
        if (shell < 0) {
            return null;
        }
        // Pop the free list head and push it onto the active list, fixing the back links of both
        // new heads.
        freeListHead = nextActorIndex[shell];
        if (freeListHead >= 0) {
            prevActorIndex[freeListHead] = -1;
        }
        nextActorIndex[shell] = (short) activeListHead;
        prevActorIndex[shell] = -1;
        if (activeListHead >= 0) {
            prevActorIndex[activeListHead] = (short) shell;
        }
        activeListHead = shell;
        activeActorCount++;
        Board actor = actors[shell];
        if (reset) {
            actor.clear();
        }
        // A static actor takes its position from actorBounds in fixed point; a dynamic one takes
        // the shell's current generation as its id.
        if (actorId >= 0) {
            actorSlotIndex[actorId] = (short) shell;
            actor.actorId = actorId;
            actor.posX = actorBounds[actorId * 4] << 8;
            actor.posY = actorBounds[actorId * 4 + 1] << 8;
        } else {
            actor.actorId = slotGenerations[shell];
        }
        return actor;
    }

    /** Every shell back on the free list; ids handed out before go stale. */
    public static void resetActorList() {
        // Shells still holding a dynamic actor advance their generation, so ids handed out before
        // are refused by findActorSlot.
        for (int shell = 0; shell < actors.length; shell++) {
            if (actors[shell].actorId < 0 && actors[shell].isInUse()) {
                slotGenerations[shell] -= 64;
            }
            // Chains all shells in index order, 0 to 63, as the free list.
            prevActorIndex[shell] = (short) (shell - 1);
            nextActorIndex[shell] = (short) (shell + 1 < actors.length ? shell + 1 : -1);
        }
        freeListHead = 0;
        activeListHead = -1;
        drawCursor = -1;
        activeActorCount = 0;
    }

    public static void applyRefresh() {
        refreshPending = false;
        refreshActors(true);
    }

    /**
     * Makes the actor pool (64 shells, as many as the 6 bits of a dynamic id can name) and the
     * timers.
     */
    public static void initActors() {
        actors = new Board[64];
        nextActorIndex = new short[actors.length];
        prevActorIndex = new short[actors.length];
        drawNextIndex = new short[actors.length];
        slotGenerations = new int[actors.length];
        for (int shell = 0; shell < actors.length; shell++) {
            actors[shell] = new Board();
            actors[shell].shellId = shell;
            // Shell s starts with generation -(64 + s), whose negated value's low 6 bits give s.
            slotGenerations[shell] = -(64 + shell);
        }
        viewRect = new short[4];
        actorSlotCount = 0;
        actorSlotIndex = new short[actorSlotCount];
        initLevelObjects();
        gameTimer = new GameTimer();
        clock = new GameTimer();
        resetActorList();
    }

    /** The level's static actors: none is placed yet. */
    public static void initLevelObjects() {
        // actorSlotIndex must already have the right length; loadLevelStep allocates it just
        // before calling this.
        actorFlags = new int[actorSlotCount];
        actorBounds = new short[actorSlotCount * 4];
        for (int i = 0; i < actorSlotIndex.length; i++) {
            actorSlotIndex[i] = -1;
        }
    }

    /** Fills the board: the training board when training, else random gems making no line. */
    public static void buildLevel() {
        for (int row = 0; row < Board.ROWS; row++) {
            for (int col = 0; col < Board.COLS; col++) {
                if (inTraining) {
                    // A training table value holds the colour as value % COLOURS and marks a goal
                    // gem when it is COLOURS or more.
                    int gem = tutorialTable[row][col];
                    Board.spawnGem(row, col, gem % Board.COLOURS, gem >= Board.COLOURS, row);
                } else {
                    Board.spawnRandomGem(row, col, row);
                }
            }
        }
    }

    /** The cursor in the middle of the board, the effect marker parked, the time bar full. */
    public static void prepareLevel() {
        Board.player = Board.createBoard(Board.CURSOR, 0, 0xffff00, 0xffffff, false);
        Board.cursorRow = Board.ROWS / 2;
        Board.cursorCol = Board.COLS / 2;
        Board.player.posX = Board.cellX(Board.cursorCol);
        Board.player.posY = Board.cellY(Board.cursorRow);
        effect = Board.createBoard(Board.EFFECT, 0, -25600, -25600, false);
        effect.posX = -100 << 8;
        effect.posY = -100 << 8;
        // The second timer runs as long as gameTimer: 60 s in challenge, the level's seconds at
        // [3] in story.
        clock.setDuration((gameMode2 != 0 ? 60 : levelData[worldIndex][levelIndex][3]) * 1000L);
        timeBarOffset = 0;
        timeUpDelay = 0;
        cleared = false;
        timeFrozen = false;
        frameCounter2 = 0;
        flashOffset = 0;
        countdown2 = 0;
    }

    /** The score screen draws the result strips, their digits and the soft keys. */
    public static void loadExtraImages() {
        loadHudImages2();
    }

    /** Over the gems: the time bar, the chosen gem, the cursor and the effect marker. */
    public void drawOverlay() {
        screenGraphics.setColor(0x202020);
        screenGraphics.fillRect(1, 168, 206, 5);
        // Red once less than 41 of the 205 pixels remain, that is under one fifth.
        screenGraphics.setColor(timeBarOffset < -164 ? 0xff2020 : 0x40e040);
        screenGraphics.fillRect(1, 168, 205 + timeBarOffset, 5);
        // Outline around the first gem of a swap while one is chosen.
        if (swapFromRow >= 0) {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawRect((Board.cellX(swapFromCol) >> 8) - 1, (Board.cellY(swapFromRow) >> 8) - 1, 17, 17);
        }
        if (Board.player != null) {
            Board.player.draw(screenGraphics);
        }
        if (effect != null) {
            effect.draw(screenGraphics);
            // an effect played on a cell shows for its time, the training marker as long as the step
            if (effect.timeLimit > 0 && --effect.timeLimit == 0 && !inTraining) {
                effect.posX = -100 << 8;
                effect.posY = -100 << 8;
            }
        }
    }

    /**
     * One frame of play: the cursor and the swap, the gems, the board settling after a move, the
     * training script while training, the timers and the level's end.
     */
    public void updateGame() {
        // The cursor moves in play, and in training only while the step places it.
        if (screenState == 10 || screenState == 113 && inTraining && trainingData[trainingStep][1] != -1) {
            moveCursor();
        }
        if (inTraining) {
            updateTrainingStep();
        }
        updateActors();
        updateSwap();
        // The board settles only while no swap is in progress.
        if (swapState == 0) {
            Board.settle();
        }
        if (screenState == 10) {
            if (!timeFrozen) {
                gameTimer.start();
                clock.start();
            }
            // Each item key fires once per level, and only when the level opens that item.
            for (int item = 0; item < keyMasks.length; item++) {
                if (isKeyDown(keyMasks[item]) && counters[item] == 0 && levelData[worldIndex][levelIndex][4 + item] == 0) {
                    counters[item]++;
                    useItem(item);
                }
            }
            if (Board.guardian >= 0 && swapState == 0 && Board.isStill()) {
                castGuardian(Board.guardian);
                Board.guardian = -1;
            }
            // Story win: all goal gems and a still board. The seconds used, and a bonus of three
            // per second left, are recorded before the result screen: 25 seconds left add 75 to
            // totalPoints.
            if (gameMode2 == 0 && Board.goalGemsCollected >= levelData[worldIndex][levelIndex][1] && swapState == 0
                    && Board.isStill()) {
                gameTimer.stop();
                clock.stop();
                elapsedTicks = (int) ((clock.getTotal() - clock.getRemaining()) / 1000);
                Board.timeScore = (int) (gameTimer.getRemaining() / 1000) * 3;
                totalPoints += Board.timeScore;
                enterScreen(92);
            }
        }
    }

    /**
     * The items on keys 1, 3, 7 and 9, once a level each, at the strength of their upgrade: time
     * stands still, the arrow bomb clears the cursor's line, the hint shows a move, the type bomb
     * clears gems of one colour.
     */
    private static void useItem(int item) {
        switch (item) {
        case 0:
            timeFrozen = true;
            lastTickMillis = System.currentTimeMillis();
            break;
        case 1:
            clearLine(Board.cursorRow, Board.cursorCol, arrowBombLevel);
            break;
        case 2:
            effectType = 1;
            blinking = true;
            break;
        default:
            removeColor(typeBombLevel);
            break;
        }
    }

    /**
     * The guardian of a colour casts its skill at the strength of its upgrade: a random blast, more
     * time, the goal gems cleared, or gems turned into goal gems.
     */
    private static void castGuardian(int colour) {
        // colour % 4 picks the skill, so any colour value maps to one of the four.
        switch (colour % 4) {
        case 0:
            revealAround(randomBombLevel);
            break;
        case 1:
            gameTimer.setTime(gameTimer.getTime() + (spiteTimeLevel + 1) * 5000L);
            break;
        case 2:
            activateSpecials(stageBombLevel);
            break;
        default:
            markSpecials(stageBoxLevel);
            break;
        }
    }

    /** Up or 2 and down or 8 move the cursor a row, left or 4 and right or 6 a column; fire or 5 picks. */
    private static void moveCursor() {
        if (isKeyDown(1) || isKeyDown(64)) {
            // Up raises the row index and down lowers it; each move is clamped to the board.
            Board.cursorRow = Math.min(Board.cursorRow + 1, Board.ROWS - 1);
        } else if (isKeyDown(2) || isKeyDown(4096)) {
            Board.cursorRow = Math.max(Board.cursorRow - 1, 0);
        } else if (isKeyDown(4) || isKeyDown(256)) {
            Board.cursorCol = Math.max(Board.cursorCol - 1, 0);
        } else if (isKeyDown(8) || isKeyDown(1024)) {
            Board.cursorCol = Math.min(Board.cursorCol + 1, Board.COLS - 1);
        } else if (isKeyDown(1048576) || isKeyDown(512)) {
            pickGem(Board.cursorRow, Board.cursorCol);
        }
        Board.player.posX = Board.cellX(Board.cursorCol);
        Board.player.posY = Board.cellY(Board.cursorRow);
    }

    /**
     * Chooses the gem in a cell, or swaps the chosen gem with it when the two are neighbours and
     * the board is still. Picking the chosen gem again lets it go.
     */
    private static void pickGem(int row, int col) {
        if (swapState != 0 || Board.cells[row][col] < 0) {
            return;
        }
        if (swapFromRow == row && swapFromCol == col) {
            swapFromRow = -1;
            swapFromCol = -1;
        } else if (swapFromRow >= 0 && Math.abs(swapFromRow - row) + Math.abs(swapFromCol - col) == 1 && Board.isStill()) {
            swapToRow = (byte) row;
            swapToCol = (byte) col;
            Board.swap(swapFromRow, swapFromCol, row, col);
            swapState = 1;
        } else {
            swapFromRow = (byte) row;
            swapFromCol = (byte) col;
        }
    }

    /**
     * Once the swapped gems are in place: the lines they make clear, or with no line they swap
     * back (swapState 2) and the move is over.
     */
    private static void updateSwap() {
        if (swapState == 0 || !Board.isStill()) {
            return;
        }
        // A match counts as the first step of a combo and as a move, and the marked gems are
        // cleared.
        if (swapState == 1 && Board.findMatches() > 0) {
            Board.comboCount = 1;
            Board.moveCount++;
            Board.clearMarked();
        } else if (swapState == 1) {
            Board.swap(swapFromRow, swapFromCol, swapToRow, swapToCol);
            swapState = 2;
            return;
        }
        swapState = 0;
        swapFromRow = -1;
        swapFromCol = -1;
        swapToRow = -1;
        swapToCol = -1;
    }

    /** Draws text wrapped to width, one line every lineHeight pixels from y. */
    public static void drawWrappedText(Graphics g, String text, int width, int x, int y, int lineHeight, int anchor) {
        String[] lines = wrapText(text, width, font);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight, anchor);
        }
    }

    /** The menus' backdrop: a strip of ground along the bottom. */
    public void drawBackground(Graphics g) {
        g.setColor(0x5fb13a);
        g.fillRect(0, 176, 208, 32);
        g.setColor(0x3d8a22);
        g.fillRect(0, 176, 208, 3);
    }

    /** Clouds drifting left over the menus, one pixel a frame. */
    public static void scrollBackground(Graphics g) {
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            // Java's % keeps the sign, so x can be negative: cloud 0 at scrollOffset 100 gives
            // -100, and being under -62 it wraps to 170.
            int x = (i * 90 - scrollOffset) % 270;
            if (x < -62) {
                x += 270;
            }
            g.fillArc(x, 20 + i * 22, 40, 16, 0, 360);
            g.fillArc(x + 16, 14 + i * 22, 30, 18, 0, 360);
        }
        scrollOffset = (scrollOffset + 1) % 270;
    }

    /**
     * Screen 90: loads what the menus need while loadPercent counts to 100, then goes on to the music
     * question when coming from the logo, else to the main menu.
     */
    public void updateState(Graphics g) {
        paintLoading(g, loadPercent);
        if (loadPercent == 30) {
            loadButtonImages();
        } else if (loadPercent == 60 && arrowImage == null) {
            arrowImage = loadImage("/gs_go.png");
        } else if (loadPercent == 90 && hudImage == null) {
            hudImage = loadImage("/game_cg_BG.png");
        }
        // Five per frame, so the screen lasts 21 frames; images load at 30, 60 and 90.
        if (loadPercent < 100) {
            loadPercent += 5;
        } else {
            enterScreen(previousScreen == 46 ? 100 : 7);
        }
    }

    public void paintPressAnyKey(Graphics g) {
    }

    public void paintNoticeScreen(Graphics g) {
    }

    public void paintSplash(Graphics g) {
    }

    /** The soft keys of a menu screen: OK at the bottom left when ok is set, back at the right. */
    private static void drawMenuSoftKeys(Graphics g, boolean ok) {
        if (ok) {
            g.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
        }
        g.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
    }

    /** One frame of a panel sliding in and bouncing; true once it rests and takes keys. */
    private static boolean slideMenu() {
        // From resetMenuState's -320 and speed 0 the panel reaches 0 on the ninth frame (-320,
        // -310, -290, -260, -220, -170, -110, -50, 0); menuIndex then runs through the bounce, and
        // this returns true from the fourteenth frame.
        menuOffsetY += menuSpeed;
        menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
        menuSpeed += 10;
        menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
        if (menuOffsetY == 0) {
            menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
        }
        return menuIndex == hudValues.length - 1;
    }

    /** The menu backdrop with a title and items; a marker stands at the chosen item. */
    private void drawMenuPanel(Graphics g, String title, String[] items, int chosen) {
        g.setColor(0xceefff);
        g.fillRect(0, 0, 208, 208);
        drawBackground(g);
        scrollBackground(g);
        // offset adds the bounce of hudValues to the slide, so the whole panel moves as one.
        int offset = menuOffsetY + hudValues[menuIndex];
        g.setFont(font);
        g.setColor(0xe014ca);
        g.drawString(title, 104, 14 + offset, 17);
        g.setColor(255);
        g.fillRect(52, 45 + chosen * 24 + offset, 10, 10);
        g.setColor(0);
        for (int i = 0; i < items.length; i++) {
            g.drawString(items[i], 110, 42 + i * 24 + offset, 17);
        }
        drawMenuSoftKeys(g, true);
    }

    /** Up or 2, down or 8 move a menu choice among count items, round the ends. */
    private static int moveChoice(int chosen, int count) {
        if (isKeyDown(1) || isKeyDown(64)) {
            return chosen > 0 ? chosen - 1 : count - 1;
        }
        if (isKeyDown(2) || isKeyDown(4096)) {
            return chosen < count - 1 ? chosen + 1 : 0;
        }
        return chosen;
    }

    /** The left soft key, fire or 5. */
    private static boolean okPressed() {
        return isKeyDown(65536) || isKeyDown(1048576) || isKeyDown(512);
    }

    /** Screen 7: start, help, about, options, ranking, exit. */
    public void paintMainMenu(Graphics g) {
        drawMenuPanel(g, "宝石世界", menuStrings, mainMenuChoice);
        if (slideMenu()) {
            mainMenuChoice = moveChoice(mainMenuChoice, menuStrings.length);
            if (okPressed()) {
                // The array maps each item to its screen and must follow the order of menuStrings.
                enterScreen(new int[] { 104, 6, 22, 103, 97, 60 }[mainMenuChoice]);
            }
        }
    }

    /** Screen 104: story, challenge (once activated) and the tutorial level. */
    public void paintModeMenu(Graphics g) {
        drawMenuPanel(g, "选择模式", modeLabels, modeIndex);
        if (slideMenu()) {
            modeIndex = moveChoice(modeIndex, modeLabels.length);
            if (okPressed()) {
                gameMode2 = modeIndex;
                if (modeIndex == 0) {
                    enterScreen(110);
                } else if (modeIndex == 1) {
                    // Challenge needs the activation (bought2): the fade and text pages from
                    // screen 116 when bought, else the notice 202.
                    enterScreen(bought2 ? 116 : 202);
                } else {
                    // The tutorial loads world 0 level 0; loadLevelStep turns on training for mode
                    // 2.
                    worldIndex = 0;
                    levelIndex = 0;
                    enterScreen(9);
                }
            } else if (isKeyDown(131072)) {
                enterScreen(7);
            }
        }
    }

    /** Screen 103: music and vibration on or off. */
    public void paintOptions(Graphics g) {
        drawMenuPanel(g, "游戏设置", new String[] { musicOn ? "音乐:开" : "音乐:关", vibrationOn ? "振动:开" : "振动:关" },
                settingsIndex);
        if (slideMenu()) {
            // Only two rows, so the choice wraps between them.
            settingsIndex = (byte) moveChoice(settingsIndex, 2);
            if (okPressed() && settingsIndex == 0) {
                // the same flags the music question of screen 100 sets
                gridVisible = musicOn = !musicOn;
                animTick = musicOn ? 4 : 0;
                if (musicOn) {
                    playMusic(0, -1);
                } else {
                    stopMusic();
                }
            } else if (okPressed()) {
                vibrationOn = !vibrationOn;
                vibrate(300);
            } else if (isKeyDown(131072)) {
                enterScreen(7);
            }
        }
    }

    /**
     * Seven lines of a text from line first under a title, up and down (2, 8) scroll it and the
     * arrow shows there is more below; the right soft key goes back to the main menu. Returns the
     * new first line.
     */
    private int paintTextPage(Graphics g, String title, String[] lines, int first) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 208, 208);
        int offset = menuOffsetY + hudValues[menuIndex];
        g.setFont(font);
        g.setColor(0xe014ca);
        g.drawString(title, 104, 4 + offset, 17);
        g.setColor(0);
        for (int i = 0; i < 7 && first + i < lines.length; i++) {
            drawWrappedText(g, lines[first + i], 0x8c, 104, 0x19 + i * 20 + offset, 20, 0x11);
        }
        // last is the highest first line that still fills seven rows: 10 lines give 3, and fewer
        // than 7 give 0.
        int last = Math.max(0, lines.length - 7);
        if (first < last) {
            g.drawImage(arrowImage, 0xc6, 0xbf + arrowFrame, 40);
            arrowFrame = ++arrowFrame < 4 ? arrowFrame : 0;
        }
        drawMenuSoftKeys(g, false);
        if (slideMenu()) {
            if (isKeyDown(2) || isKeyDown(4096)) {
                first = first < last ? first + 1 : last;
            } else if (isKeyDown(1) || isKeyDown(64)) {
                first = first > 0 ? first - 1 : 0;
            } else if (isKeyDown(131072)) {
                enterScreen(7);
            }
        }
        return first;
    }

    /** Screen 6: the rules and keys. */
    public void paintHelpScreen(Graphics g) {
        helpPage = paintTextPage(g, "游戏帮助", helpLines, helpPage);
    }

    /** Screen 22: the game, its version and who made it. */
    public void paintAboutScreen(Graphics g) {
        // Built once from the version, build and product codes.
        if (creditLines == null) {
            creditLines = new String[] { "宝石世界", "版本 " + versionCode + "." + buildNumber, "产品编号 " + productCode, "",
                    "交换相邻的宝石,", "让三颗以上同色的", "宝石连成一线,", "在时间用完之前", "收集够宝物宝石。" };
        }
        aboutScroll = paintTextPage(g, "关于游戏", creditLines, aboutScroll);
    }

    /** Screen 97: the five best challenge results. */
    public void paintRanking(Graphics g) {
        // Shows the ranking over a plain backdrop; the right soft key returns to the main menu.
        drawRankingScreen();
        drawMenuSoftKeys(g, false);
        if (isKeyDown(131072)) {
            enterScreen(7);
        }
    }
}
