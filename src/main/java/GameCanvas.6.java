import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas
        implements Runnable, GameCallback {

    public static final String[] resourcePaths2 = { "/b1_1", "/b1_2",
            "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2",
            "/b3_1", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2",
            "/b1_1", "/b1_2" };

    private static final String GAME_DATA_STORE = "GameData";
    private static final String SCORE_STORE = "score";

    public static SpriteSet spriteSet;

    public static int boxCount;

    public static short[][] levelTable;

    public static byte boxNum;

    public static int guide;

    public static int guideBaseY;

    public static boolean hasSavedGame;

    public static Image manual;

    public static int comboCount;

    public static int[] highScores;

    public static int animFrame4;

    public static String[] buttonLabels2;

    public static GameTimer gameTimer;

    public static Image buttonImage;

    public static boolean loadingDone;

    public static Image menuFrame;

    public static Image cursorImage;

    public static boolean continueAvailable;

    public int[] cameraOffsets;

    public static boolean bOpFlag2;

    public short checksum;

    public short instanceOffset;

    public boolean active;

    public static Image menuBackground;

    public static String[] messageLines;

    public static int screenState;

    public static Graphics screenGraphics;

    public static int bonusPoints;

    public static int cameraMinY;

    public static int difficulty2;

    public static Image worldImage;

    public static Image arrowImage;

    public static String[] wrappedLines;

    public static int scrollOffset3;

    public static long lastScrollTime;

    public static int confirmAction;

    public static int confirmState;

    public static int panelHeight2;

    public static int colorIndex;

    public static int bottomLine;

    public static int fadeAlpha2;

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

    public static int savedScore;

    public static String rankRecordName;

    public final int[][] tilePositions;

    public static int upgradePoints;

    public static int propPoints;

    public static byte[] extraData;

    public SmsConfirmCanvas dialog;

    private PaymentInfo payment;

    public String[] propInfoLines;

    public String propInfoText;

    public static int frameIndex;

    public static int clickCount;

    public static Image[] bubbleImages;

    public static Image iconImage;

    public static final Font custom;
    public static final Font small;

    public static int animTimer;

    public static byte[] keyBuffer;

    public static String[] buttonLabels;

    public static int posCol;

    public static int worldIndex;

    public static Image bgSprite;

    public static int animStep;

    public static long startTime;

    public static int scorePerEnemy;

    public static boolean bAbout;

    private static boolean bought1;

    private static boolean hasSave3;

    public void drawTutorialEnd() {
        showBackConfirm(104, 104);
        if (loadingDone) {
            screenGraphics.setColor(1728779);
            screenGraphics.fillRect(54, 89, 100, 30);
            screenGraphics.setColor(16777215);
            screenGraphics.setFont(custom);
            screenGraphics.drawString("教学结束", 104, 98, 17);
            screenGraphics.drawRegion(buttonImage, 0, 15, 27, 15, 0, 0, 208, 36);
        }
        if (isKeyDown(65536)) {
            unload();
            releaseImages();
            unloadLevelImages();
            continueAvailable = true;
            releaseImages2();
            clearResourcesStub();
            enterScreen(90);
        }
    }

    public void drawMenu() {
        drawPlaceholder(screenGraphics, 0, 0, 208, 208, -2133921793);
        clearScreen(screenGraphics);
        scrollBackground(screenGraphics);
        for (int i = 0; i < 2; i++) {
            // menuFrame is cut into three equal horizontal bands, drawn 30 px apart. The third
            // band is only drawn while saved progress is still at level 0, map 0.
            screenGraphics.drawRegion(menuFrame, 0, 0 + i * (menuFrame.getHeight() / 3), menuFrame
                    .getWidth(), menuFrame.getHeight() / 3, 0, 104, 70 + i * 30, 17);
        }
        if ((rmsLevel == 0) && (mapIndex == 0)) {
            screenGraphics.drawRegion(menuFrame, 0, 0 + 2 * (menuFrame.getHeight() / 3), menuFrame.getWidth(), menuFrame.getHeight() / 3, 0, 104, 100, 17);
        }
        screenGraphics.drawImage(cursorImage, 21 - animFrame4, 70 + difficulty2 * 30, 0);
        // The same cursor is mirrored (Sprite.TRANS_MIRROR) on the right side. animFrame4 cycling
        // 0..3 moves both cursors outward.
        screenGraphics.drawRegion(cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 2, 164 + animFrame4, 70 + difficulty2 * 30, 0);
        animFrame4 = ++animFrame4 > 3 ? 0 : animFrame4;
        if ((rmsLevel == 0) && (mapIndex == 0) && (difficulty2 == 1)) {
            screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        } else {
            screenGraphics.drawRegion(buttonImage, 0, 15, 27, 15, 0, 0, 208, 36);
            screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        }
        if (isKeyDown(2)) {
            // difficulty2 wraps within 0..1, matching the two rows always drawn.
            difficulty2 = ++difficulty2 > 1 ? 0 : difficulty2;
        }
        if (isKeyDown(1)) {
            difficulty2 = --difficulty2 < 0 ? 1 : difficulty2;
        }
    }

    public static void loadImages() {
        try {
            // Only missing images are created, so repeated calls do not reload. If the first load
            // throws, the second image and onImagesLoaded are skipped.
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

    /**
     * Drops the references so System.gc() can reclaim the image memory.
     */
    public static void releaseImages() {
        if (worldImage != null)
            worldImage = null;
        if (arrowImage != null)
            arrowImage = null;
        System.gc();
    }

    public static void skipFrame() {
    }

    public static void setMessage(String text, int maxWidth) {
        // Resets the scroll to the first line. Wrapping uses the default font, not custom.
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


        while(lineStart < totalLen){

            // Grows charCount while one more character would still fit. The line kept is charCount
            // characters, whose width stays under maxWidth unless only one character was taken.
            do{
                charCount++;
            }while( (charCount+lineStart < totalLen) && (font.substringWidth(text,lineStart,charCount+1) < maxWidth) );

            // This is the smaller of lineStart + charCount and totalLen, so the last piece never
            // runs past the end of the text.
            int breakAt = totalLen-lineStart > charCount ? lineStart + charCount : totalLen;
            String piece = text.substring(lineStart,breakAt);
            int lineBreakPos = piece.indexOf('\n');
            if(lineBreakPos == -1){
                result.addElement(piece);
                lastLineBlank = true;
            }else{
                // Moves the next start to just after the newline. With piece "ab\ncd" from
                // lineStart 0, breakAt 5 and lineBreakPos 2, this gives 5 - 3 + 1 = 3, so the next
                // line starts at 'c'.
                breakAt = breakAt - (piece.length() - lineBreakPos) + 1;
                piece = piece.substring(0,lineBreakPos);
                boolean skip = false;
                // An empty piece right after a line that was broken by width is dropped. Without
                // this, a newline that falls exactly at a width break would add a blank line.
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
     * Needs wrappedLines to be set first (see setMessage). Lines are spaced 19 px apart, starting
     * with line scrollOffset3 at y = top. scrollOffset3 is never clamped, so once it passes the
     * last line nothing is drawn.
     */
    public static void drawScrollingText(Graphics g, int cx, int top, boolean smoothScroll, int linesToScrollPreTick, int msToScrollOneLine, int align) {
        // With smoothScroll, the offset moves at most once per msToScrollOneLine, no matter how
        // often this is called.
        if (smoothScroll && System.currentTimeMillis() - lastScrollTime>= msToScrollOneLine) {
            scrollOffset3 += linesToScrollPreTick;
            lastScrollTime = System.currentTimeMillis();
        }
        g.setFont(custom);
        for(int i=scrollOffset3 ; i < wrappedLines.length ; i++){
            if(screenState == 9){
                drawShadowText(g,wrappedLines[i], cx, top + (19 * (i - scrollOffset3)),14685386,16777215,align);
            }else{
                drawShadowText(g,wrappedLines[i], cx, top + (19 * (i - scrollOffset3)),15913388,992065,align);
            }
        }
    }

    /**
     * The shadow is drawn first, 1 px right and down, so the text is painted over it.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public void drawConfirmScreen() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 208, 208);
        screenGraphics.setColor(16777215);
        screenGraphics.setClip(0, 31, 208, 115);
        if (confirmState == 2) {
            panelHeight2 = ++panelHeight2 > 200 ? 200 : panelHeight2;
        } else {
            panelHeight2 = ++panelHeight2 > 120 ? 120 : panelHeight2;
        }
        resetClip();
        drawScrollingText(screenGraphics, 104, 14, false, 1, 5000, 17);
        skipFrame();
        screenGraphics.setColor(16777215);
        screenGraphics.setFont(custom);
        screenGraphics.drawString("确定", 0, 206, 36);
        // A confirm press on the last page (state 2) leaves the screen. On any other page it moves
        // to the next page.
        if ((confirmState == 2) && ((isKeyDown(65536)) || (isKeyDown(1048576)))) {
            confirmAction = 0;
            confirmState = 0;
            enterScreen(105);
        } else if ((isKeyDown(65536)) || (isKeyDown(1048576))) {
            confirmAction = 0;
            colorIndex = 0;
            // This branch only runs when confirmState is not 2, so the new state is 1 or 2. Only
            // buttonLabels[91] and [92] are read here.
            confirmState = ++confirmState < 3 ? confirmState : 0;
            setMessage(buttonLabels[(90 + confirmState)], 204);
        }
    }

    public void updateFadeIn() {
        drawPlaceholder(screenGraphics, 0, 0, 208, 208, -2147483648);

        if (bottomLine == 300) {
            enterScreen(109);
        } else {
            // Each call moves 20 and stops at exactly 300. Starting from 0 this takes 15 calls,
            // and the screen changes on the 16th.
            bottomLine = (bottomLine += 20) < 300 ? bottomLine : 300;
            fadeAlpha2 = (fadeAlpha2 += 20) < 300 ? fadeAlpha2 : 300;
            vibrate2(1000);
        }
    }

    public void drawOkBackScreen() {
        screenGraphics.setColor(18176);
        screenGraphics.fillRect(0, 0, 208, 208);
        drawScrollingText(screenGraphics, 104, 11, false, 1, 5000, 17);
        skipFrame();
        screenGraphics.setColor(16777215);
        screenGraphics.setFont(custom);
        screenGraphics.drawString("确定", 0, 206, 36);
        screenGraphics.drawString("返回", 208, 206, 40);
    }

    public void drawPlayScreen() {
        screenGraphics.drawImage(worldImage, 0, 0, 0);
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(16711680);
        screenGraphics.setFont(custom);
        screenGraphics.drawString(statusText, 104, 1, 17);
        drawTitleScroll();
        screenGraphics.drawRegion(buttonImage, 0, 46, 27, 15, 0, 208, 208, 40);
        screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
        // In mode 0 the marked level always follows worldIndex. In other modes the player picks it
        // (see handleInput).
        if (gameMode2 == 0)
            maxLevel = worldIndex;
        drawBubble(maxLevel);
    }

    public void drawBubble(int flag) {
        screenGraphics.drawImage(bubbleImages[7], bubblePositions[flag][0],
                bubblePositions[flag][1] + bubbleFrame, 0);
        // Makes the marker bob through offsets 0..3 px.
        bubbleFrame = ++bubbleFrame > 3 ? 0 : bubbleFrame;
    }

    public void drawTitleScroll() {
        screenGraphics.setColor(16711680);
        screenGraphics.setFont(custom);
        screenGraphics.drawString(mapNames[displayLevel], 104,
                208 - menuSelection2 + 2, 17);
        // After a level change the title slides down off-screen, speeding up by focusIndex steps
        // up to 5. At 0 it swaps to the new level name, then slides back up to 20 with steps
        // slowing to 2.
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
                finishLoad();
                prepareStage(0, -1);
                enterScreen(104);
            }
        }
        if (gameMode2 != 0) {
            if ((isKeyDown(1)) || (isKeyDown(4))) {
                // maxLevel wraps within 0..3, so mapNames and bubblePositions need at least 4
                // entries.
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
        screenGraphics.setFont(custom);
        screenGraphics.drawString("恭喜通关", 104, 104, 17);
        screenGraphics.drawString("返回", 158, 178, 20);
    }

    public static void scrollPanelUp() {
        screenGraphics.setClip(0, 70, 208, 165);
        screenGraphics.setColor(3355443);
        screenGraphics.fillRect(0, 70, 208, 165);
        panelOffset = (panelOffset -= 2) < -720 ? -720 : panelOffset;
    }

    /**
     * Keeps a single int in record 1 and overwrites it on later saves. In a fresh store, the first
     * added record gets id 1.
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

    public static int loadScore(String storeName) {
        RecordStore store = null;
        ByteArrayInputStream in = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            // An empty store gives 0, as does any failure to read.
            if (store.getNumRecords() <= 0)
                return 0;
            byte[] buffer = store.getRecord(1);
            in = new ByteArrayInputStream(buffer);
            DataInputStream data = new DataInputStream(in);

            // The finally block still closes the stream and the store after this value is
            // returned.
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
            // Each entry is stored as a single byte, so read() gives 0..255. Values outside that
            // range come back as their low 8 bits. A record that is too short yields -1 for the
            // missing entries.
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
     * Writes the low byte of each entry, in the same order loadCounts reads them.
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
                // The first enumerated record is updated, not a fixed id.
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
            RecordStore store = RecordStore.openRecordStore(GAME_DATA_STORE, true);

            // Bytes 0-2 hold progress, the extra data starts at byte 5.
            keyBuffer[0] = (byte) rmsLevel;
            // The byte casts require each value to fit in -128..127, and keyBuffer needs at least
            // 5 + extraData.length bytes. Bytes 3 and 4 are written back with whatever keyBuffer
            // already holds.
            keyBuffer[1] = (byte) mapIndex;
            keyBuffer[2] = (byte) propPoints;
            for (int i = 0; i < extraData.length; ++i) {
                keyBuffer[(5 + i)] = extraData[i];
            }
            if (store.getNumRecords() == 0) {
                store.addRecord(keyBuffer, 0, keyBuffer.length);
            } else {
                store.setRecord(1, keyBuffer, 0, keyBuffer.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The score goes to its own store, not into keyBuffer.
        savedScore = bonusPoints;
        saveScore(SCORE_STORE, savedScore);
    }

    private static void loadGameData() {
        try {
            RecordStore store = RecordStore.openRecordStore(GAME_DATA_STORE, true);

            if (store.getNumRecords() > 0) {
                // Reads into the shared buffer. Values come back as signed bytes.
                store.getRecord(1, keyBuffer, 0);
                rmsLevel = keyBuffer[0];
                mapIndex = keyBuffer[1];
                propPoints = keyBuffer[2];
                for (int i = 0; i < extraData.length; ++i) {
                    extraData[i] = keyBuffer[(5 + i)];
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value written from bonusPoints by saveGameData is read back into defaultLevel.
        defaultLevel = loadScore(SCORE_STORE);
    }

    private static void resetGameData() {
        rmsLevel = 0;
        mapIndex = 0;
        // 12 points if bought1 is set, otherwise 1. upgradePoints starts equal to propPoints.
        if (bought1) {
            propPoints = 12;
        } else {
            propPoints = 1;
        }
        upgradePoints = propPoints;
        defaultLevel = 0;
        // Writes the reset at once, and this also stores bonusPoints in the score store.
        saveGameData();
    }

    public void showPropPoints() {
        System.out.println("道具加点数");
        // Records which purchase dialog was opened: 1 here, 2 in showAllPropsHelp.
        frameIndex = 1;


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
     * Replaces propInfoLines. For carrier 0 the count argument is not used.
     */
    public String getPropText(int carrier, int count) {
        if (carrier == 0)
            propInfoLines = payment.getChannelInfo(2);
        else
            propInfoLines = payment.getPointInfo(count, 75);
        return propInfoLines[1];
    }

    public String buildPropInfo(int carrier, int pointPrice, String propCode, String propDisplay) {
        if (carrier == 0) {
            propInfoLines = payment.getChannelInfo(2);
            // For carrier 0 the payload is these fields joined by single spaces. Other carriers
            // take the first line of the point info.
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
     * Clears both the array entries and the references left by getPropText and buildPropInfo.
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

    public void showAllPropsHelp() {
        System.out.println("开启全部道具");

        frameIndex = 2;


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

}
