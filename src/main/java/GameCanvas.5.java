import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas for the whole game. paint() both draws and advances each screen: it
 * dispatches on screenState, and most cases also read keys and switch screens. The canvas
 * registers itself as listener on the SMS dialog it creates.
 */
public class GameCanvas extends Canvas implements Runnable, GameCallback {

    public static final String[] resourcePaths2 = {"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};
    public static int cellCount;
    public static Board[] actors;
    public static short[][] levelTable;
    public static byte flagByte;
    public static int focusIndex2;
    public static int phase;
    public static int selectedRow;
    public static int cameraMinY;
    public static int cameraMaxY;
    public static int dragStartY;
    public static long[] longTable;
    public static Image hudImage;
    public String inputText = "";
    public static final int[] comboLimits;
    public static int levelIndex;
    public static boolean hasSavedGame;
    public static final short[][][] levelData;
    public static Image bgImage3;
    public static boolean needsWarning;
    public static String[] dialogTexts;
    public static int animStep;
    public static int fadeOffset;
    public static boolean isScrolling;
    public static long lastAnimMillis;
    public static boolean cleared;
    public static int gameTick;
    public static GameTimer clock;
    public static String[] textTable;
    public static int hintTimer;
    public static boolean paused2;
    public static int bombCount;
    public static int hudY;
    public static GameTimer gameTimer;
    public static Image buttonImage;
    public static boolean loadingDone;
    public static int fadeTimer;
    public static int pendingScore;
    public static int slideSpeed;
    public static boolean continueAvailable;
    public static boolean isReady;
    public int[] cameraOffsets;
    public static boolean bannerDone;
    public boolean active;
    public static Image menuBackground;
    public static String[] buttonLabels2;
    public static int aboutPage;
    public int cursorIndex;
    public static int combo;
    public static int screenState;
    public static int chainCount;
    public static Graphics screenGraphics;
    public static boolean autoPlay;
    public int lastStatus;
    public static int currentStage;
    public static String[] menuLabels;
    public static int cursorX;
    public static int menuSelection;
    public static int cursorBlink;
    public static boolean pendingBuy;
    public static boolean buyPending;
    public static int pressTimer;
    public static int difficulty2;
    public static Image arrowImage;
    public static int confirmAction;
    public static int confirmState;
    public static int dialogState;
    public static int colorIndex;
    public static int menuDelay;
    public static int gameMode2;
    public static int rmsLevel;
    public static int mapIndex;
    public static int defaultLevel;
    public static int lifeCount2;
    public static int upgradePoints;
    public static int propPoints;
    public static byte[] extraData;
    public SmsConfirmCanvas dialog;
    private Payment payment;
    public static byte inputMode;
    public static int comboCount;
    public static Image iconImage;
    public static final Font font;
    public static final int bottomOffset;
    public static Image frameImage;
    public static int clickCount;
    public static int keyHoldCount;
    public static String[] buttonLabels;
    public static boolean levelLoaded;
    public static int stageIndex;
    public static Board effect;
    public static short[][] mapLayout;
    public static int worldIndex;
    public static Image hintSprite;
    public static Image bgSprite;
    public int arrowFrame;
    public static int animTick;
    public static int atkBonus;
    public static int animTimer;
    public static int bonusC;
    public static int bonusD;
    public static int bonusCount;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static int[] bonusCounts;
    public static long startTime;
    public static byte frameSlot;
    public static boolean flashActive;
    public static int gridCols;
    public static int gridRows;
    public static boolean blinkOn2;
    public static byte fadeStep;
    public static int showTime;
    public static int cursor;
    public static boolean countdownShowing;
    private static boolean bought0;
    private static boolean bought1;
    private static boolean hasSave3;
    public static final int charWidth;

    /**
     * Rendering and per-frame logic in one pass. The 208x208 play area sits at offset (56,16) on
     * the screen, so drawing code uses play-area coordinates. 56+208+56 = 320 and 16+208+16 = 240,
     * the same size given to SmsConfirmCanvas.create.
     */
    public void paint(Graphics graphics) {
        try {
            screenGraphics = graphics;
            this.updateKeys();
            // This must stay paired with translate(-56, -16) at the end of the try block. Every
            // case below draws relative to the play-area origin.
            screenGraphics.translate(56, 16);
            // The clip is wide enough to cover the whole screen in translated coordinates,
            // including the side and bottom margins used for softkey labels.
            screenGraphics.setClip(-400, -400, 800, 800);
            // The state is logged only when it changes, so the console does not get one line per
            // frame.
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
                    this.advanceLoadState();
                    this.paintLoading(screenGraphics, combo);
                    break;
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
                    // x = -56 and x = 264 (208+56) are the left and right screen edges, and y =
                    // 224 (208+16) is the screen bottom. The labels therefore sit under the
                    // physical softkeys, outside the play area.
                    screenGraphics.drawString("进入", -56, 224, Graphics.BOTTOM | Graphics.LEFT);
                    screenGraphics.drawString("退出", 264, 224, Graphics.BOTTOM | Graphics.RIGHT);
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576)) {
                        // platformRequest runs on its own thread so the paint call does not wait
                        // on it. exitApp is called right after the thread starts, without waiting
                        // for the request.
                        new Thread() {
                            public void run() {
                                try {
                                    ((MIDlet) Main.midlet).platformRequest("http://portal.example/gamecms/go/jpgd");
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
                        // The reference is dropped on entering the main menu so the image can be
                        // reclaimed.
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

                    // The cursor y is cursorX - 5 + 28 per selection plus a 0..3 wobble. For
                    // example, selection 1 gives cursorX+23 up to cursorX+26.
                    screenGraphics.drawString("-", 104 - charWidth * 5, cursorX - 5 + menuSelection * 28 + cursorBlink, Graphics.TOP | Graphics.HCENTER);
                    screenGraphics.drawString("-", 104 + charWidth * 5, cursorX - 5 + menuSelection * 28 + cursorBlink, Graphics.TOP | Graphics.HCENTER);
                    // cursorBlink cycles 1, 2, 3, 0 and repeats, one step per frame.
                    cursorBlink = ++cursorBlink > 3 ? 0 : cursorBlink;
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString("确定", 0, 208 - font.getHeight() - 2, 0);
                    screenGraphics.drawString("返回", 208 - font.getSize() * 5 + 3, 208 - font.getHeight() - 2, 0);
                    if (this.isKeyDown(1) || this.isKeyDown(64) || this.isKeyDown(2) || this.isKeyDown(4096)) {
                        // There are only two choices, so any up or down key flips menuSelection
                        // between 0 and 1.
                        menuSelection = menuSelection == 1 ? 0 : 1;
                    }
                    if (this.isKeyDown(1048576) || this.isKeyDown(512) || this.isKeyDown(65536)) {
                        // Both purchase flags are cleared before a new purchase prompt is started.
                        pendingBuy = false;
                        buyPending = false;
                        switch (menuSelection) {
                            case 0:
                                // The prompt appears only for items not already bought. A bought
                                // item shows the "已购买" label below instead.
                                if (!bought0) {
                                    showAllPropsHelp();
                                }
                                break;
                            case 1:
                                if (!bought1) {
                                    showUpgradeHint();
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
                case 106:
                    // The button sheet is loaded lazily, the first time the upgrade menu is shown.
                    if (this.buttonImage == null) {
                        buttonImage = Image.createImage("/anniu.png");
                    }
                    this.releaseCgImage();
                    this.paintUpgradeMenu();
                    break;
                case 107:
                    this.drawScoreScreen();
                    if (this.isKeyDown(65536)) {
                        if (gameMode2 == 1) {
                            enterScreen(114);
                        } else if (gameMode2 == 0) {
                            // Advances one level. With comboLimits[worldIndex] = 10, levelIndex 9
                            // becomes 10, which is more than 9. The world then advances and the
                            // level returns to 0.
                            ++levelIndex;
                            int n = this.comboLimits[worldIndex];
                            if (levelIndex > this.comboLimits[worldIndex] - 1) {
                                ++worldIndex;
                                // worldIndex is capped at 3. Reaching 3 means every world is done,
                                // so the ending screen 118 follows.
                                worldIndex = worldIndex > 3 ? 3 : worldIndex;
                                if (worldIndex >= 3) {
                                    enterScreen(118);
                                    // This returns at once. The frame overlay, the translate back
                                    // and the softkey release at the end of paint are skipped for
                                    // this frame.
                                    return;
                                }
                                // hasSavedGame is true here only when a new world has just begun.
                                // In that case play resumes directly on screen 105 and skips the
                                // upgrade menu.
                                hasSavedGame = true;
                                levelIndex = 0;
                            } else {
                                hasSavedGame = false;
                            }
                            if (gameMode2 == 0) {
                                rmsLevel = worldIndex;
                                mapIndex = levelIndex;
                                defaultLevel = currentStage;
                                // Progress is saved before the activation gate below. It is kept
                                // even if the SMS dialog is declined.
                                saveGameData();
                            }
                            if (hasSavedGame) {
                                this.loadCgImages();
                                this.loadUpgradeImages();
                                enterScreen(105);
                            } else if (worldIndex == 0 && levelIndex == 6 && !hasSave3) {
                                // the remaining levels need an SMS activation
                                if (payment.getStatus() == 0) {
                                    this.dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false,
                                            Display.getDisplay(Main.midlet));
                                    this.dialog.setListener(this);
                                    this.dialog.setActiveMessage("是不是意犹未尽想继续玩下去呢，那就赶快发送短信激活游戏，激活后可开启剩余的34关和挑战模式！激活游戏资费4元。"
                                            + "需发送短信" + "&count" + "条，2" + "元/条（不含通信费）。尚未发送" + (2 - SmsConfirmCanvas.sentCount) + "条。");
                                    // The destination and the prop info come from the current
                                    // payment status, so they always match the message count
                                    // chosen in this branch.
                                    this.dialog.setDestinationNumber(getPropText(payment.getStatus(), 4));
                                    this.dialog.setPropInfo(buildPropInfo(payment.getStatus(), 4, "01", "04"));
                                    this.dialog.setRequiredCount(2);
                                    this.dialog.showPayload((Object) null);
                                } else {
                                    this.dialog = SmsConfirmCanvas.create(320, 240, -6, -7, false,
                                            Display.getDisplay(Main.midlet));
                                    this.dialog.setListener(this);
                                    this.dialog.setActiveMessage("是不是意犹未尽想继续玩下去呢，那就赶快发送短信激活游戏，激活后可开启剩余的34关和挑战模式！激活游戏资费4元。需发送短信1条，4元/条（不含通信费）。");
                                    this.dialog.setDestinationNumber(getPropText(payment.getStatus(), 4));
                                    this.dialog.setPropInfo(buildPropInfo(payment.getStatus(), 4, "01", "04"));
                                    this.dialog.setRequiredCount(1);
                                    this.dialog.showPayload((Object) null);
                                }
                            } else {
                                this.loadCgImages();
                                this.loadUpgradeImages();
                                enterScreen(106);
                            }
                        }
                    }
                    break;
                case 108:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    // The failure screen keeps the board and HUD underneath and draws the overlay
                    // and dialog on top.
                    this.drawPlaceholder(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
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
                    // Left softkey retries through the upgrade menu and sets needsWarning. Right
                    // softkey releases all level resources and returns to screen 90.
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
                        this.releaseImages2();
                        this.clearResourcesStub();
                        enterScreen(90);
                    }
                    break;
                case 46:
                    this.paintFadeTransition(screenGraphics);
                    break;
                case 110:
                    if (menuBackground != null) {
                        menuBackground = null;
                    }
                    this.drawMenu();
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576) || this.isKeyDown(512)) {
                        // difficulty2 0 starts a new game through screen 117. difficulty2 1
                        // resumes only when a saved position exists. A save at world 0, level 0
                        // counts as none, and the key does nothing.
                        if (difficulty2 == 0) {
                            enterScreen(117);
                        } else if (difficulty2 == 1 && (rmsLevel != 0 || mapIndex != 0)) {
                            worldIndex = rmsLevel;
                            levelIndex = mapIndex;
                            currentStage = defaultLevel;
                            upgradePoints = propPoints;
                            // On resume, saved world, level, stage and upgrade points are
                            // restored, but every bonus counter starts at zero.
                            animTimer = atkBonus = bonusC = bonusD = bonusCount = bonusF = bonusG = bonusH = 0;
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
                case 90:
                    this.loadTexts();
                    this.updateState(screenGraphics);
                    break;
                case 111:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    // pendingScore slides up toward 0, and the step shrinks by 5 each frame down
                    // to 5. Starting at -100 with speed 30 gives -70, -45, -25, -10, then 0 on the
                    // fifth frame.
                    pendingScore += slideSpeed;
                    pendingScore = pendingScore > 0 ? 0 : pendingScore;
                    slideSpeed -= 5;
                    slideSpeed = slideSpeed < 5 ? 5 : slideSpeed;
                    // The confirm box and arrow are drawn only once the slide has finished.
                    if (pendingScore == 0) {
                        this.showBackConfirm(104, 250);
                        if (loadingDone) {
                            screenGraphics.drawImage(arrowImage, 198, 191 + this.arrowFrame, 8 | 32);
                            this.arrowFrame = ++this.arrowFrame < 3 ? this.arrowFrame : 0;
                        }
                    }

                    if (this.isKeyDown(1048576)) {
                        fadeTimer = 0;
                        // Any level except world 0, level 0 goes straight into play on screen 10.
                        // The very first level goes to screen 113 instead.
                        if (worldIndex != 0 || levelIndex != 0) {
                            this.enterScreen(10);
                            this.resetGameFlags();
                            autoPlay = false;
                            levelLoaded = false;
                            break;
                        }
                        enterScreen(113);
                        levelLoaded = true;
                    }
                    break;
                case 112:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.paintTimeUpScreen();
                    break;
                case 113:
                    this.updateGame();
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    // This is the same slide as screen 111, but it stops at 20 with a minimum step
                    // of 10.
                    pendingScore += slideSpeed;
                    pendingScore = pendingScore > 20 ? 20 : pendingScore;
                    slideSpeed -= 5;
                    slideSpeed = slideSpeed < 10 ? 10 : slideSpeed;
                    if (pendingScore == 20) {
                        this.arrowFrame = ++this.arrowFrame < 3 ? this.arrowFrame : 0;
                        this.showBackConfirm(104, 133);
                        if (loadingDone) {
                            screenGraphics.drawImage(arrowImage, 166, 189 + this.arrowFrame, 8 | 32);
                            this.drawLoadingBar();
                        }
                    }
                    // In gameMode2 2 this screen shows no button and ignores the left softkey.
                    if (gameMode2 != 2) {
                        screenGraphics.drawRegion(this.buttonImage, 1, 62, 26, 12, 0, 1, 193, 20);
                        if (this.isKeyDown(65536)) {
                            // Both timers and the effect colours are reset before play starts on
                            // screen 10, so the round does not inherit the previous state.
                            gameTimer.reset();
                            clock.reset();
                            this.enterScreen(10);
                            this.resetGameFlags();
                            autoPlay = false;
                            levelLoaded = false;
                            fadeTimer = 0;
                            effect.highlightColor = -25600;
                            effect.baseColor = -25600;
                            fadeOffset = 0;
                        }
                        break;
                    }
                    break;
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
                        currentStage = 0;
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
                case 115:
                    this.drawActors(screenGraphics);
                    this.paintEmpty();
                    this.paintHud();
                    this.drawTutorialEnd();
                    break;
                case 116:
                    this.updateFadeIn();
                    break;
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
                    // Starting a new game wipes the stored progress. upgradePoints and propPoints
                    // restart at 1, not 0, and the four extraData slots are set to -1.
                    // saveGameData runs before bonusCounts is cleared.
                    if (this.isKeyDown(65536) || this.isKeyDown(1048576) || this.isKeyDown(512)) {
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = stageIndex = 0;
                        upgradePoints = propPoints = 1;
                        animTimer = atkBonus = bonusC = bonusD = bonusCount = bonusF = bonusG = bonusH = 0;
                        defaultLevel = Board.gameCounter = currentStage = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        levelLoaded = true;
                        this.resetGameData();
                        this.enterScreen(105);
                    }
                    if (this.isKeyDown(131072)) {
                        this.enterScreen(110);
                    }
                    break;
                case 118:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    this.paintWinScroll();
                    screenGraphics.setClip(0, 0, 208, 208);
                    // Once lifeCount2 reaches -250 or below, the screen moves on to 119 by itself
                    // after releasing level images.
                    if (lifeCount2 <= -250) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        this.enterScreen(119);
                    }
                    // Right softkey resets progress the same way as the new-game path on screen
                    // 117. It also sets isReady and releases images before returning to screen 90.
                    if (this.isKeyDown(131072)) {
                        unload();
                        this.releaseImages();
                        this.unloadLevelImages();
                        isReady = true;
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = stageIndex = 0;
                        upgradePoints = propPoints = 1;
                        animTimer = atkBonus = bonusC = bonusD = bonusCount = bonusF = bonusG = bonusH = 0;
                        defaultLevel = Board.gameCounter = currentStage = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        levelLoaded = true;
                        this.resetGameData();
                        this.clearResourcesStub();
                        this.enterScreen(90);
                    }
                    break;
                case 119:
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 208, 208);
                    this.paintFinalScreen();
                    screenGraphics.setClip(0, 0, 208, 208);
                    screenGraphics.drawRegion(buttonImage, 108, 0, 54, 49, 0, 154, 159, 0);
                    // This is the same full progress reset as screen 118, done without releasing
                    // images first.
                    if (this.isKeyDown(131072)) {
                        isReady = true;
                        gameMode2 = 0;
                        worldIndex = 0;
                        levelIndex = 0;
                        rmsLevel = mapIndex = stageIndex = 0;
                        upgradePoints = propPoints = 1;
                        animTimer = atkBonus = bonusC = bonusD = bonusCount = bonusF = bonusG = bonusH = 0;
                        defaultLevel = Board.gameCounter = currentStage = 0;
                        for (int i = 0; i < 4; ++i) {
                            extraData[i] = -1;
                        }
                        saveGameData();
                        for (int j = 0; j < bonusCounts.length; ++j) {
                            bonusCounts[j] = 0;
                        }
                        levelLoaded = true;
                        this.resetGameData();
                        this.clearResourcesStub();
                        this.enterScreen(90);
                    }
                    break;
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
                case 202:
                    this.drawHelpScreen(graphics);
                    break;
                case 109:
                    this.drawOkBackScreen();
                    // This is a two-step confirm. The first press sets dialogState to 1 and shows
                    // message 89 for 200. The second press clears the texts and opens screen 16.
                    if (dialogState == 1 && (this.isKeyDown(65536) || this.isKeyDown(1048576))) {
                        dialogState = 0;
                        dialogTexts = null;
                        this.enterScreen(16);
                    } else if (this.isKeyDown(65536) || this.isKeyDown(1048576)) {
                        // dialogState is capped at 1, so repeated presses stay on the second step.
                        dialogState = ++dialogState > 1 ? 1 : dialogState;
                        setMessage(this.buttonLabels[89], 200);
                        colorIndex = (menuDelay = 0);
                    }
                    if (this.isKeyDown(131072)) {
                        this.enterScreen(104);
                    }
                    break;
                case 16:
                    this.drawConfirmScreen();
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.setFont(font);
                    screenGraphics.drawString("返回", 208, 206, Graphics.BOTTOM | Graphics.RIGHT);
                    if (this.isKeyDown(131072)) {
                        // Leaving the confirm screen clears both confirm fields, so the next visit
                        // starts fresh.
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
                    if (blinkOn2) {
                        this.updateSlide();
                        // The slide started by the bomb key ends when gridCols and gridRows reach
                        // 150 and 146. At that point the tick timeout starts and phase, focus and
                        // row selection are cleared (-1 means none).
                        if (gridCols == 150 && gridRows == 146) {
                            this.checkTickTimeout(5000L);
                            phase = 0;
                            focusIndex2 = -1;
                            focusIndex2 = -1;
                            selectedRow = -1;
                        }
                    }
                    // A bomb is used only while bombCount is above 0. It starts the slide at
                    // (51,45) with showTime 30.
                    if (this.isKeyDown(32768) && bombCount > 0) {
                        bombCount = --bombCount < 0 ? 0 : bombCount;
                        gridCols = 51;
                        gridRows = 45;
                        fadeStep = 2;
                        blinkOn2 = true;
                        showTime = 30;
                        screenGraphics.drawRegion(this.hintSprite, 10, 14, 9, 9, 0, 51, 45, 0);
                    }
                    // While flashActive is set, matches are cleared every frame until
                    // checkFlashTimeout ends the flash.
                    if (flashActive) {
                        this.clearMatches();
                        this.checkFlashTimeout(bonusD);
                    }
                    if (Board.matchPending) {
                        // This scans the 9x7 board. -1 and -2 are not actor indexes, so they are
                        // skipped before indexing actors. Only cells holding an actor of kind 5
                        // are redrawn.
                        for (int row = 0; row < 9; ++row) {
                            for (int col = 0; col < 7; ++col) {
                                if (Board.cells[row][col] != -1 && Board.cells[row][col] != -2 && this.actors[Board.cells[row][col]] != null
                                        && this.actors[Board.cells[row][col]].kind == 5) {
                                    drawCell(row, col);
                                }
                            }
                        }
                    }
                    this.drawCountdown();
                    this.checkTimeout(2000);
                    this.onIdle();
                    if (isScrolling) {
                        this.updateIdle();
                    }
                    screenGraphics.drawRegion(this.buttonImage, 0, 74, 27, 16, 0, 1, 193, 20);
                    // Button images are loaded before opening the in-game menu (screen 11), which
                    // draws them.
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
            screenGraphics.setClip(-400, -400, 800, 800);
            // The frame overlay is drawn last, at the screen origin (-56,-16), over every screen
            // except 60 and 46.
            if (screenState != 60 && screenState != 46) {
                screenGraphics.drawImage(frameImage, -56, -16, 0);
            }

            screenGraphics.translate(-56, -16);
            // chainCount rises once per frame that completes without an exception.
            ++this.chainCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A softkey still held after the frame is passed to keyReleased as -6 (left) or -7
        // (right), the same codes given to SmsConfirmCanvas.create. This runs after the switch, so
        // each screen has already seen the press.
        if (this.isKeyDown(65536)) {
            keyReleased(-6);
        } else if (this.isKeyDown(131072)) {
            keyReleased(-7);
        }
    }
}
