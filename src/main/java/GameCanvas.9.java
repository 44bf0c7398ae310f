import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, GameCallback {

    public static final String resourcePaths2[] = {
            "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b1_1", "/b1_2",
            "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2"};
    public static Board[] actors;
    public static int comboCount;
    public static int animFrame;
    public int frame;
    public static int levelIndex;
    public static Image bufferImage;
    public static long lastAnimMillis;
    public static int stepCount;
    public static boolean isReady;
    public static GameTimer gameTimer;
    public static boolean continueAvailable;
    public static boolean isPaused;
    public int[] cameraOffsets;
    public short checksum;
    public boolean running;
    public static int screenState;
    public static Graphics screenGraphics;
    public static int gameMode;
    public static Image panelImage;
    public static String statusText;
    public static int upgradePoints;
    public static int propPoints;
    public boolean itemBought;
    public static int frameIndex;
    public static int score;
    public static Image iconImage;
    public static int bestScore;
    public static int counter;
    public static Image controlImage;
    public static Image bgSprite;
    public int spriteX;
    public static int atkBonus;
    public static int animTimer;
    public static int bonusC;
    public static int bonusD;
    public static int bonusCount;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static int[] bonusCounts;
    public static int currentCell;
    public static int cursor;
    public static int posCol;
    public static int flashOffset;
    public static int digitFrame;
    public static int digitOffset;
    public static boolean countdownShowing;
    public static int countdown2;
    /**
     * Purchase flags stored under the saveKeys entry with the same index: 0 pairs with bought0 and
     * the item record, 1 with bought1 and the point pool, 2 with hasSave3 and the gate record. 1
     * means bought and 0 means not.
     */
    private int[] pending;

    /**
     * Picks one random cell and clears a pattern around it chosen by i. 0 clears a cross of 5
     * cells, 1 a 3x3 block of 9, 2 adds the four cells two steps out along the row and column for
     * 13, and 3 adds the eight knight-move cells for 21, which is the 5x5 square without its
     * corners. Any other i only makes the random pick.
     */
    public static void revealAround(int i) {
        cursor = RandomUtil.nextInt(1, 7);
        posCol = RandomUtil.nextInt(1, 5);
        // currentCell is replaced only when the picked cell holds an actor index whose gemState is
        // not -1. Otherwise the centre removed below is whatever currentCell held before the call.
        if (Board.cells[cursor][posCol] != -1 && Board.cells[cursor][posCol] != -2) {
            if (Board.cells[cursor][posCol] != -1) {
                if (actors[Board.cells[cursor][posCol]].gemState != -1) {
                    currentCell = Board.cells[cursor][posCol];
                    Board.markCell(4, cursor, posCol);
                }
            }
        }
        // Offsets reach two cells from cursor and posCol in each direction. currentCell is
        // reassigned for each neighbour, so after the call it holds the last cell visited.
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
    }

    public static int cellScores[];
    public static int mapIndex;
    public static byte inputMode;
    private static String[] saveKeys;// 付费状态存档的key

    public static void drawCell(int i, int j) {
        // Positions are fixed-point with 8 fraction bits, so fixedX 0x1A80 gives x = 26.
        int x = actors[Board.cells[i][j]].fixedX >> 8;
        int y = (actors[Board.cells[i][j]].fixedY >> 8) - flashOffset;
        int baseFrame = 11;
        int offset = -3;
        drawNumber(bgSprite, Board.digitWidth, x, y, baseFrame, offset, 0, screenGraphics);
        // flashOffset grows by 2 per call and stops at 10, so the number rises over the first 5
        // calls. It is subtracted before the increase, so each draw uses the offset from the
        // previous call.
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

        // Alternates 0, 1, 0, ... to pick the left or right half of controlImage.
        digitFrame = ++digitFrame > 1 ? 0 : digitFrame;
        screenGraphics.setColor(0xff658d);
        // Integer division, so countdown2 = 10 shows 3.
        screenGraphics.drawString((countdown2 / 3) + "", 30, 82
                                                             + digitOffset, 0);

        // 上移到-10后复位并结束显示
        digitOffset = --digitOffset < -10 ? -10 : digitOffset;
        // Starting from 0, the image is drawn at offsets 0 down to -9, which is 10 calls, before
        // display stops.
        if (digitOffset == -10) {
            digitOffset = 0;
            countdownShowing = false;
        }
    }

    public static void onIdle() {
    }

    public static final int fontHeight;
    public static final int charWidth;
    public static int aboutPage;
    private static boolean hasSave3;
    private static boolean bought0;
    private static boolean bought1;
    public static long lastTickTime;

    public static void checkTimeout(int i) {
        // i is in milliseconds. lastTickTime is not moved here, so once the limit has passed every
        // later call zeroes countdown2 again.
        if (System.currentTimeMillis() - lastTickTime >= i) {
            countdown2 = 0;
        }
    }

    private static void saveGateRecord() {
        try {
            // The store keeps a single record. A newly created store numbers its first record 1,
            // which is the id rewritten on later saves.
            RecordStore recordstore = RecordStore.openRecordStore(
                    "RMSPAYFORGATENUM", true);
            // Only byte 0 changes. aboutPage is narrowed to a byte, so values above 127 are stored
            // negative.
            gateRecordData[0] = (byte) aboutPage;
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
            // Same single-record layout as saveGateRecord, with inputMode in byte 0.
            itemRecordData[0] = inputMode;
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

    public SmsConfirmCanvas dialog;
    public static byte[] gateRecordData;
    public static byte[] itemRecordData;

    public void onSmsSent(Object obj) {
        System.out.println("短信发送完毕");
    }

    // 回调接口，充值成功后执行的逻辑
    public void onSuccess(Object obj) {
        // The purchase that succeeded is read from screenState, and on screens 106 and 200 also
        // from frameIndex. Any other state skips the switch but still runs the shared steps after
        // it.
        switch (screenState) {
            case 10:
            case 11:
                // 增加60秒
                gameTimer.setTime(gameTimer.getTime() + 60000L);
                break;

            case 106:
            case 200:
                if (frameIndex == 1) {
                    pending[1] = 1;
                    SmsConfirmCanvas.saveState(saveKeys[1], pending[1]);
                    bought1 = true;
                    // The point purchase sets the pool to 12, and upgradePoints starts from that
                    // full pool with every allocated bonus cleared.
                    propPoints = 12;
                    upgradePoints = propPoints;
                    System.out.println("upGradePoints_rms_succes==" + propPoints);
                    saveGameData();
                    //初始化
                    atkBonus = 0;
                    animTimer = 0;
                    bonusC = 0;
                    bonusD = 0;
                    bonusCount = 0;
                    bonusF = 0;
                    bonusG = 0;
                    bonusH = 0;
                    for (int i = 0; i < bonusCounts.length; i++) {
                        bonusCounts[i] = 0;
                    }
                } else if (frameIndex == 2) {
                    pending[0] = 1;
                    SmsConfirmCanvas.saveState(saveKeys[0], pending[0]);
                    bought0 = true;
                    inputMode = 1;
                    saveItemRecord();
                    itemBought = true;
                }
                break;
            case 107:
                pending[2] = 1;
                SmsConfirmCanvas.saveState(saveKeys[2], pending[2]);
                hasSave3 = true;
                aboutPage = 1;
                saveGateRecord();
                loadCgImages();
                loadUpgradeImages();
                finishLoad();
                enterScreen(106);
                break;
        }
        System.out.println("激活成功");
        // Runs whatever the outcome: clears held keys, drops the dialog and gives the display back
        // to Main.canvas.
        resetKeys();
        if (dialog != null) {
            dialog = null;
        }
        clearTextCache();
        Display.getDisplay(Main.instance).setCurrent(Main.canvas);
    }

    // 充值失败后的逻辑处理，页面跳转，状态重置
    public void onFailure(Object obj) {
        // Failure undoes the matching flag under the same screenState and frameIndex rules as
        // onSuccess.
        switch (screenState) {
            case 10:
            case 11:
                enterScreen(93);
                break;

            case 106:
            case 200:
                if (frameIndex == 1) {
                    pending[1] = 0;
                    SmsConfirmCanvas.saveState(saveKeys[1], pending[1]);
                    bought1 = false;
                } else if (frameIndex == 2) {
                    pending[0] = 0;
                    SmsConfirmCanvas.saveState(saveKeys[0], pending[0]);
                    bought0 = false;
                }
                //初始化数据
                upgradePoints = propPoints;
                atkBonus = 0;
                animTimer = 0;
                bonusC = 0;
                bonusD = 0;
                bonusCount = 0;
                bonusF = 0;
                bonusG = 0;
                bonusH = 0;
                for (int i = 0; i < bonusCounts.length; i++) {
                    bonusCounts[i] = 0;
                }
                enterScreen(106);
                break;
            case 107:
                pending[2] = 0;
                SmsConfirmCanvas.saveState(saveKeys[2], pending[2]);
                hasSave3 = false;
                // A failed gate purchase sets level and map to 5 and saves them. It then releases
                // the loaded resources before moving to screen 90.
                levelIndex = 5;
                mapIndex = 5;
                saveGameData();
                unload();
                releaseImages();
                unloadLevelImages();
                continueAvailable = true;
                releaseImages2();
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

    public String[] helpTexts;

    private void drawHelpScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xffffff);
        // splitLines runs again for the loop test and for every line. A help text without a final
        // newline loses its last line.
        for (int i = 0; i < splitLines(helpTexts[0]).length; i++) {
            screenGraphics.setColor(0xffffff);
            // Layout assumes a 208 by 208 screen. Lines start where a block 6 characters wide
            // would be centred, the block is centred as if 4 font heights tall, and lines are
            // fontHeight + 5 apart.
            screenGraphics.drawString(splitLines(helpTexts[0])[i], (208 - charWidth * 6) / 2, (208 - fontHeight * 4) / 2 + (fontHeight + 5) * i, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("返回", 208 - charWidth * 3, 208 - fontHeight * 2, Graphics.TOP | Graphics.LEFT);
        if (isKeyDown(131072)) {
            enterScreen(104);
        }
    }

    // 按'\n'切分；末尾没有'\n'的部分不计入
    public static String[] splitLines(String s) {
        // An empty string yields a zero-length array, and two adjacent newlines yield an empty
        // line. For example, "a\n\nb\n" gives {"a", "", "b"}.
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
}
