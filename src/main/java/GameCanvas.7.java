import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameCallback {

    public static GliFile[] gliFiles;
    public static Cell[] cells;
    public static int cellCount;
    public static int animTick;
    public int frameIndex;
    public String inputText = "";
    public static int levelIndex;
    /**
     * Entries 4+i of a level row hold the lock state of item i: 0 draws the icon from the upper
     * half of ug_0 and -1 from the lower half.
     */
    public static final short[][][] levelData;
    public static Image bgSprite;
    public static int gameTick;
    public static boolean cleared;
    public static int rmsLevel;
    public static int helpPage;
    public static String[] menuStrings;
    public static boolean isReady;
    public static Image buttonImage;
    public static boolean loadingDone;
    public static boolean helpShown;
    public boolean active;
    public static String[] helpStrings;
    public static int dragStartY;
    public static int screenState;
    public static Graphics screenGraphics;
    public static Image worldImage;
    public static int gameMode2;
    public boolean dirty;
    public static int flashOffset;
    public final int[][] buttonPositions;
    public static int coinCount;
    public static boolean isInvincible;
    public static int upgradePoints;
    public static int propPoints;
    public static byte[] extraData;
    public boolean itemBought;
    public byte fontSize;
    public int textOffset;
    public static long lastTick;
    public static boolean outOfItems;
    public static int comboCount;
    public static Image[] bubbleImages;
    public static Image[] upgradeImages;
    public static Image iconImage;
    public static String errorMessage;
    public static final Font font;
    public static Image frameImage;
    public static byte frameSlot;
    public static int keysDown;
    public static int keysPressedNow;
    public static int keysReleasedNow;
    public static int keysHeldPrev;
    public static int keyHoldCount;
    public static int keyFrames;
    public static int keyState;
    private static int[] keyQueue;
    private static int queueHead;
    private static int queueTail;
    public static boolean isGameOver;
    public static String[] buttonLabels;
    public static byte[] flags;
    public static int bonusPoints;
    public static boolean hintShown;
    public static Board effect;
    public static int worldIndex;
    public static Image overlayImage;
    public int x;
    public static DataInputStream resourceStream;
    public static int loadStep;
    public static int atkBonus;
    public static int arrowBomb;
    public static int bonusC;
    public static int bonusD;
    public static int bonusCount;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static int[] bonusCounts;
    public static byte phase;
    public static int menuIndex;
    private static boolean bought0;
    private static boolean bought1;
    public static final int fontHeight;

    public void paintUpgradeMenu() {
        if (isKeyDown(16384)) enterScreen(200);

        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 208, 208);

        // In mode 0, an item slot that is open while its extraData entry is still -1 raises the
        // one-time notice handled further down. From level index 4 onward the notice is
        // suppressed.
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
            screenGraphics.drawRegion(GameCanvas.upgradeImages[1], 0, 0, GameCanvas.upgradeImages[1].getWidth() / 2, GameCanvas.upgradeImages[1].getHeight(), 0, buttonPositions[i][0], buttonPositions[i][1], 0);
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
        // the highlight drawn at the selected index coinCount. The ug_2 overlay marks edit mode.
        screenGraphics.drawRegion(GameCanvas.upgradeImages[1], GameCanvas.upgradeImages[1].getWidth() / 2, 0, GameCanvas.upgradeImages[1].getWidth() / 2, GameCanvas.upgradeImages[1].getHeight(), 0, buttonPositions[coinCount][0], buttonPositions[coinCount][1], 0);
        if (isInvincible) {
            screenGraphics.drawImage(GameCanvas.upgradeImages[2], buttonPositions[coinCount][0], buttonPositions[coinCount][1], 0);
        }

        // The icons are redrawn after the highlight so they sit on top of it. ug_0 is an 8-column
        // sheet, one column per item.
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

            drawNumber(GameCanvas.upgradeImages[3], bonusCounts[i], buttonPositions[i][0] + 17, buttonPositions[i][1] + GameCanvas.upgradeImages[1].getHeight() + 4, 8, 0, 2, screenGraphics);
        }

        screenGraphics.drawRegion(GameCanvas.buttonImage, 0, 15, 27, 16, 0, 0, 193, 20);
        screenGraphics.setColor(16777215);
        screenGraphics.drawString("道具升级", 104, 3, 17);
        // comboCount climbs 0..5 once per 100 ms while outOfItems is set, and the line shows only
        // at 1, 3 and 5. That gives a few blinks over about half a second, then it stays visible.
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
        if (!itemBought) {
            if (gameMode2 == 1) {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            } else if (levelData[worldIndex][levelIndex][4 + coinCount] == -1) {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            } else {
                drawScrollingText(screenGraphics, 104, 119, false, 1, 5000, 17);
            }
        }

        if (itemBought && gameMode2 == 0) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 28, 208, 208);
            loadingDone = true;
            screenGraphics.drawRegion(GameCanvas.buttonImage, 0, 16, 27, 14, 0, -1, 193, 20);

            // Setting extraData to 0 keeps the same items from raising the notice again.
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

            // LEFT or '4' moves the selection back with wraparound outside edit mode. In edit mode
            // it refunds one point from the item, with each level clamped at 0.
            if (isKeyDown(4) || isKeyDown(256)) {
                if (!isInvincible) {
                    coinCount = --coinCount < 0 ? buttonPositions.length - 1 : coinCount;
                    setMessage(buttonLabels[67 + coinCount], 204);
                } else if (bonusCounts[coinCount] > 0) {
                    ++upgradePoints;
                    bonusCounts[coinCount] = --bonusCounts[coinCount] < 0 ? 0 : bonusCounts[coinCount];
                    // Slot order differs from the field letters: 2 is bonusD, 3 bonusC, 6 bonusH,
                    // 7 bonusG. Keep this in step with the increment switch and the '0' key log.
                    switch (coinCount) {
                        case 0:
                            atkBonus = --atkBonus < 0 ? 0 : atkBonus;
                            break;
                        case 1:
                            arrowBomb = --arrowBomb < 0 ? 0 : arrowBomb;
                            break;
                        case 2:
                            bonusD = --bonusD < 0 ? 0 : bonusD;
                            break;
                        case 3:
                            bonusC = --bonusC < 0 ? 0 : bonusC;
                            break;
                        case 4:
                            bonusCount = --bonusCount < 0 ? 0 : bonusCount;
                            break;
                        case 5:
                            bonusF = --bonusF < 0 ? 0 : bonusF;
                            break;
                        case 6:
                            bonusH = --bonusH < 0 ? 0 : bonusH;
                            break;
                        case 7:
                            bonusG = --bonusG < 0 ? 0 : bonusG;
                    }
                } else {
                    // Resetting comboCount restarts the blink of the points line.
                    outOfItems = true;
                    comboCount = 0;
                }
            }

            // RIGHT or '6' moves forward in the same way. In edit mode it spends one point to
            // raise the item by one, capped at 3. Example: 2 points with bonusCounts[0] at 3
            // changes nothing and sets outOfItems.
            if (isKeyDown(8) || isKeyDown(1024)) {
                if (!isInvincible) {
                    coinCount = ++coinCount < buttonPositions.length ? coinCount : 0;
                    setMessage(buttonLabels[67 + coinCount], 204);
                } else if (bought1 || upgradePoints != 0) {
                    if (upgradePoints > 0 && bonusCounts[coinCount] < 3) {
                        upgradePoints = --upgradePoints < 0 ? 0 : upgradePoints;
                        bonusCounts[coinCount] = ++bonusCounts[coinCount] < 4 ? bonusCounts[coinCount] : 3;
                        switch (coinCount) {
                            case 0:
                                atkBonus = ++atkBonus > 3 ? 3 : atkBonus;
                                break;
                            case 1:
                                arrowBomb = ++arrowBomb > 3 ? 3 : arrowBomb;
                                break;
                            case 2:
                                bonusD = ++bonusD > 3 ? 3 : bonusD;
                                break;
                            case 3:
                                bonusC = ++bonusC > 3 ? 3 : bonusC;
                                break;
                            case 4:
                                bonusCount = ++bonusCount > 3 ? 3 : bonusCount;
                                break;
                            case 5:
                                bonusF = ++bonusF > 3 ? 3 : bonusF;
                                break;
                            case 6:
                                bonusH = ++bonusH > 3 ? 3 : bonusH;
                                break;
                            case 7:
                                bonusG = ++bonusG > 3 ? 3 : bonusG;
                        }
                    } else {
                        outOfItems = true;
                        comboCount = 0;
                    }
                } else {
                    promptPurchase();
                }
            }

            // Fire, '5' or the left soft key toggles edit mode. In mode 0 with bought0, every slot
            // is reopened first.
            if (isKeyDown(1048576) || isKeyDown(512) || isKeyDown(65536)) {
                if (gameMode2 == 1) {
                    if (!bought0 && coinCount != 3) {
                        showLockedItemNotice();
                    }

                    if (bought1 || upgradePoints >= 0) {
                        isInvincible = !isInvincible;
                    }
                } else {
                    if (!bought0 && coinCount != 3) {
                        showLockedItemNotice();
                    }

                    if (bought0) {
                        for (int i = 0; i < buttonPositions.length; ++i) {
                            levelData[worldIndex][levelIndex][4 + i] = 0;
                        }
                    }

                    if (bought1 || upgradePoints >= 0) {
                        isInvincible = !isInvincible;
                    }
                }
            }

            // The right soft key frees menu and world images before leaving for screen 9. cells
            // must be at least as long as gliFiles here.
            if (isKeyDown(131072)) {
                releaseImages2();
                unloadUpgradeImages();
                System.out.println("upGradePoints_rms=" + propPoints);
                if (worldImage != null) {
                    worldImage = null;
                }

                if (gliFiles != null) {
                    for (int i = 0; i < gliFiles.length; ++i) {
                        GameCanvas.gliFiles[i] = null;
                        GameCanvas.cells[i].image = null;
                    }
                }

                enterScreen(9);
            }

            if (isKeyDown(16)) {
                System.out.println("tool_time_level==" + atkBonus);
                System.out.println("tool_arrowBomb_level==" + arrowBomb);
                System.out.println("tool_showHint_level==" + bonusD);
                System.out.println("tool_typeBomb_level==" + bonusC);
                System.out.println("spite_randomBomb_level==" + bonusCount);
                System.out.println("spite_time_level==" + bonusF);
                System.out.println("spite_stageBomb_level==" + bonusH);
                System.out.println("spite_changeToStageBox_level==" + bonusG);
            }
        }

        screenGraphics.setColor(16711680);
        screenGraphics.setFont(font);
        // The ticker is clipped to a 108-pixel strip, and the clip is reset to the full 208x208
        // right after so later drawing is not cut. Its x starts at 200 and moves 2 px per frame,
        // wrapping after -500, so one pass takes about 250 frames.
        screenGraphics.setClip(54, 104 - fontHeight, 108, fontHeight + 6);
        screenGraphics.drawString("按'*'号键开启道具商店,想体验更多乐趣吗?那就赶快来吧!", 200 + textOffset, 104 - fontHeight + 3, 0);
        screenGraphics.setClip(0, 0, 208, 208);
        textOffset -= 2;
        textOffset = textOffset < -500 ? 0 : textOffset;
    }

    /**
     * comboCount rises by at most one per interval in milliseconds and stops at 5.
     */
    public void tickDisplayState(int interval) {
        if (System.currentTimeMillis() - lastTick >= (long) interval) {
            comboCount = comboCount >= 5 ? 5 : comboCount + 1;
            lastTick = System.currentTimeMillis();
        }

    }

    public void loadCgImages() {
        // Image 7 is loaded only when the array is first created. If the array already exists,
        // nothing is reloaded.
        if (bubbleImages == null) {
            bubbleImages = new Image[8];
            if (GameCanvas.bubbleImages[7] == null) {
                bubbleImages[7] = loadImage("/cm_7.png");
            }
        }

    }

    public void releaseCgImage() {
        // This expects loadCgImages to have created the array first.
        if (GameCanvas.bubbleImages[7] != null) {
            bubbleImages[7] = null;
        }

    }

    /**
     * Repeated calls return early once the array exists. A failed load leaves the array in place
     * with null entries, and later calls do not retry.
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
        // Dropping the reference and then requesting collection lets the large background be
        // reclaimed before the next screen loads.
        System.gc();
    }

    public static void drawPlaceholder(Graphics graphics, int x1, int y1, int width, int height, int anchor) {
    }

    public void loadLevelData() {
        try {
            String path = "/a.bin";
            GameCanvas.resourceStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            GameCanvas.cellCount = resourceStream.readUnsignedShort();
            GameCanvas.flags = new byte[GameCanvas.cellCount];
            Cell.cellStamps = new long[GameCanvas.cellCount];

            int i;
            // Entries in /a.bin are read in file order: a flag byte and a long stamp for every
            // cell, then a second pass per cell. The reads must stay in this sequence or every
            // later field shifts.
            for (i = 0; i < GameCanvas.cellCount; ++i) {
                GameCanvas.flags[i] = resourceStream.readByte();
                Cell.cellStamps[i] = resourceStream.readLong();
            }

            GameCanvas.cells = new Cell[GameCanvas.cellCount];
            Cell.cellIndex = new int[GameCanvas.cellCount];

            for (i = 0; i < GameCanvas.cellCount; ++i) {
                // A set high bit makes this entry share an earlier Cell whose index is the low
                // seven bits, for example flag 0x83 reuses cells[3], and an int offset follows.
                // The target must have a lower index, because cells fill in order and a later one
                // is still null.
                if ((GameCanvas.flags[i] & 0x80) != 0) {
                    GameCanvas.cells[i] = GameCanvas.cells[GameCanvas.flags[i] & 0x7f];
                    Cell.cellIndex[i] = resourceStream.readInt();
                } else {
                    // This unsigned short is read and discarded before the cell's own data.
                    resourceStream.readUnsignedShort();
                    Cell cell = new Cell();
                    GameCanvas.cells[i] = cell;
                    cell.readFrom(resourceStream, i);
                    Cell.cellIndex[i] = cell.cellOffset;
                }
            }

            resourceStream.close();
            GameCanvas.resourceStream = null;
            loadTexts();
            if (GameCanvas.frameImage == null) {
                frameImage = Image.createImage("/E62BG.png");
            }
        } catch (Exception e) {
            logException("CGame LoadingLogoRes", e);
        }
    }

    public static void clearResourcesStub() {
    }

    public static void resetKeys() {
        GameCanvas.keysDown = 0;
        GameCanvas.keysPressedNow = 0;
        GameCanvas.keysReleasedNow = 0;
        GameCanvas.keysHeldPrev = 0;
        GameCanvas.keyHoldCount = 0;
        GameCanvas.keyFrames = 0;
        GameCanvas.keyState = 0;

        // All six ring slots are zeroed and both indices are set equal, which is the empty state.
        for (int i = 0; i < 6; ++i) {
            GameCanvas.keyQueue[i] = 0;
        }

        GameCanvas.queueTail = 0;
        GameCanvas.queueHead = 0;
    }

    /**
     * The key queue is a six-slot ring that keeps one slot empty, so it holds at most five
     * snapshots. When head+1 meets tail it is full, and the snapshot is dropped with false.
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
     * An empty queue returns the live keyState, so a key that stays held still reads as down on
     * every frame after its queued events are used up.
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
     * Pressed bits are those set now but not last frame, and released bits the reverse. A press of
     * the same mask within three updates of the previous press sets keysHeldPrev for exactly one
     * frame. Example: LEFT (4) pressed with keyFrames reset to 0, released, pressed again at
     * keyFrames 2, gives keysHeldPrev 4. At keyFrames 4 it starts a new timing instead.
     */
    public static void updateKeys() {
        int keys = popKey();
        GameCanvas.keysPressedNow = ~GameCanvas.keysDown & keys;
        GameCanvas.keysReleasedNow = GameCanvas.keysDown & ~keys;
        GameCanvas.keysDown = keys;
        ++GameCanvas.keyFrames;
        if (keysPressedNow != 0) {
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

    public static boolean isKeyDown(int mask) {
        return (keysPressedNow & mask) != 0;
    }

    /**
     * The whole keyState snapshot is queued, not just the new bit, so combinations survive. During
     * game over presses are not queued, but the message and input text are still cleared.
     */
    public void keyPressed(int keyCode) {
        if (!isGameOver) {
            int flag = keyCodeToFlag(keyCode);
            keyState |= flag;
            pushKey(keyState);
        }

        errorMessage = "";
        inputText = "";
    }

    public void keyReleased(int keyCode) {
        keyState &= ~keyCodeToFlag(keyCode);
        pushKey(keyState);
    }

    /**
     * The queue is cleared before each tap. On screens 1 and 9 any tap acts as the right soft key.
     * Elsewhere only the 40x20 bottom corners of the 208x208 screen respond, as left and right
     * soft keys.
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
     * Code 0 maps to no bit, so this queues the current state unchanged.
     */
    public void pointerReleased(int pointerX, int pointerY) {
        keyReleased(0);
    }

    /**
     * Arrows give UP 1, DOWN 2, LEFT 4, RIGHT 8. Digits '0'..'9' give 16..8192, '*' 16384, '#'
     * 32768, left soft 65536, right soft 131072, fire 1048576. Each digit shares its bit with a
     * letter, so r t y / f g h / v b n form a 3x3 keypad on a QWERTY layout. Unknown codes return
     * 0 and leave keyState unchanged.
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

    public static void loadTexts() {
        try {
            String path = "/s.bin";
            DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            // /s.bin is an unsigned-short count followed by that many readUTF strings. Labels 67
            // onward are used per upgrade item in the menu.
            int count = dataInputStream.readUnsignedShort();
            GameCanvas.buttonLabels = new String[count];
            for (int i = 0; i < count; ++i) {
                buttonLabels[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();

            // The current world's level table is replaced here, before the item slots of the
            // current level are set below.
            GameCanvas.levelData[worldIndex] = RandomUtil.randomIndices(worldIndex * 10 + 0, 10);

            // With bought0 all four slots open. Otherwise slots 4..6 are set to -1 and slot 7 to
            // 0.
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

    public static void initShopState() {
        GameCanvas.bonusPoints = 0;
        GameCanvas.effect = Board.createBoard(4, 0, -25600, -25600, false);
        // The time limit is set after creation so it overrides whatever createBoard set.
        GameCanvas.effect.timeLimit = 20;
        GameCanvas.hintShown = false;
        applyTrainingPositions();
    }
}
