import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameCallback {
  public static final String[] gliFileNames;
  public static SpriteSet[] gliFiles;
  public static SpriteSet levelSprite;
  public static Cell[] cells;
  public static byte[] mapGrid;
  public static Board[] pieces;
  public static boolean needsReload;
  public static short[] tileIds;
  public static byte[] tileFlags;
  public static short[][] layerData;
  public static byte[][][] collisionData;
  public static int selectedRow;
  public static int selectedCol;
  public static int selectedIndex;
  public static Board selectedPiece;
  public static boolean pieceSelected;
  public static byte swapFromRow;
  public static byte swapFromCol;
  public static byte swapToRow;
  public static byte swapToCol;
  public static int swapIndex;
  public static int swapState;
  public static int spareCounter;
  public static int spareValue;
  public static short[] counters;
  public static boolean levelReady;
  public static int objectCount;
  public static int[] objectFlags;
  public static short[] objectIds;
  public static String[] levelTexts;
  public static int playerPower;
  public static short[] objectStates;
  public static long[] objectTimes;
  public static short[] objectXs;
  public static short[] objectYs;
  public static int eventCount;
  public static boolean eventPending;
  public int tick;
  public static Image backgroundImage;
  public static int stageIndex;
  public static int bonusScore;
  public static final short[][][] levelData;
  public static Image offscreenImage;
  public static int bottomPanelOffset;
  public static int topPanelOffset;
  public static boolean levelCleared;
  public static boolean pauseFlag;
  public static long pauseTime;
  public static int timeLeft;
  public static int timeLimit;
  public static GameTimer clockTimer;
  public static int[] tempValues;
  public static int bombCount;
  public static int refreshCount;
  public static GameTimer gameTimer;
  public static Image buttonImage;
  public static int fadeTimer;
  public static long lastUpdateTime;
  public int[] workArray;
  public short stateId;
  public static int pressedKey;
  public static int loadStep;
  public static byte menuIndex;
  public static Graphics graphics;
  public static boolean hasPlayerControl;
  public static int score;
  public static int scrollX;
  public static Image effectImage;
  public static int gameMode;
  public static String statusText;
  public static int totalScore;
  public final int[][] pending;
  public static int waitFrames;
  public static int cycle;
  public static Image dialogImage;
  public static boolean soundOn;
  public static String[] buttonLabels;
  public static boolean levelLoaded;
  public static short[][] trainingData;
  public static int trainingStep;
  public static boolean hintSkipped;
  public static Board hitEffect;
  public static short[][] tutorialTable;
  public static Image[] digitImages2;
  public static final int[] levelCounts;
  public static int worldIndex;
  public static Image numberSprite;
  public static Image digitSprite;
  public static Image helpHintImage;
  public static Image iconImage;
  public static Image bgSprite;
  public static Image scoreSprite;
  public static int tickRate;
  public static int layoutMode;
  public static long hintStartTime;
  public static byte hintFrame;
  public static boolean hintVisible;
  public static long blinkStartTime;
  public static int effectX;
  public static int effectY;
  public static int effectPhase;
  public static boolean blinking;
  public static byte effectType;
  public static int effectSpeed;
  public static int pendingCount;
  public static int elapsedTicks;
  private int[] scratch;

  // Advances the training script once one of the keys listed for the current step is pressed.
  public static void updateTrainingStep() {
    if (!levelLoaded) return;
    boolean change = false;
    boolean showBg = false;
    // Entries 0 to 5 of a training row hold positions and the effect action; key codes for the
    // step start at entry 6.
    for (int j = 0; j < trainingData[trainingStep].length - 6; j++) {
      int key = trainingData[trainingStep][6 + j];
      if (key < 10) {
        // Codes below 10 map to bit 4 + code, so code 3 tests 1 << 7 = 128.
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
            // Only code 25 sets showBg, so advancing through it leaves hintSkipped unchanged.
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
      // Step 17 uses text 117 instead of 101 + 17 = 118; every other step uses 101 + step.
      if (trainingStep == 17) {
        setMessage(buttonLabels[117], 204);
      } else {
        setMessage(buttonLabels[101 + trainingStep], 204);
      }
      fadeTimer = 0;
      // Running past the last row ends training. Mode 2 goes to screen 115; other modes start both
      // timers here, because the load step only reset them.
      if (trainingStep >= trainingData.length) {
        levelLoaded = false;
        hasPlayerControl = false;
        bottomPanelOffset = 0;
        Board.trainingMode = false;
        if (gameMode == 2) {
          enterScreen(115);
        } else {
          gameTimer.start();
          clockTimer.start();
          enterScreen(10);
        }
      } else {
        applyTrainingPositions();
      }
    }
  }

  public static void drawBottomPanel() {
    graphics.setColor(1728779);
    graphics.fillRect(0, 136, 208, 60);
    drawHudText(graphics, 104, 137, false, 1, 5000, 17);
  }

  public static void applyTrainingPositions() {
    if (levelLoaded) {
      if (trainingData[trainingStep][1] != -1) {
        Board.borderLeft = trainingData[trainingStep][1];
        Board.dirX = trainingData[trainingStep][2];
        // Shift binds looser than + and -, so the whole sum is shifted into 8-bit fixed point.
        // With dirX 2: (63 + 34) << 8 = 24832. With borderLeft 3, posY is (150 - 48) << 8 = 26112.
        Board.player.posX = 0x3F + Board.dirX * 17 << 8;
        Board.player.posY = 0x96 - Board.borderLeft * 16 << 8;
      } else {
        Board.player.posX = -100;
        Board.player.posY = -100;
      }
    }
    // Action -1 parks the effect off screen; otherwise entries 4 and 5 are pixel coordinates
    // converted to fixed point.
    if (trainingData[trainingStep][3] != -1) {
      System.out.println("actor_training.m_x == " + (trainingData[trainingStep][4] << 8));
      System.out.println("actor_training.m_y == " + (trainingData[trainingStep][5] << 8));
      hitEffect.setAction(trainingData[trainingStep][3], false);
      hitEffect.posX = trainingData[trainingStep][4] << 8;
      hitEffect.posY = trainingData[trainingStep][5] << 8;
    } else {
      hitEffect.posX = -100 << 8;
      hitEffect.posY = -100 << 8;
    }
  }

  public static void loadTrainingData() {
    // The second argument is parsed from text entry 40; a non-numeric entry throws
    // NumberFormatException.
    trainingData = DataLoader.loadShortTable(41, Integer.parseInt(buttonLabels[40]));
    tutorialTable = DataLoader.loadShortTable(58, 9);
  }

  // Loads the level one step per call and returns the reached step.
  public int loadLevelStep() {
    try {
      if (loadStep < 1) {
        // && binds tighter than ||: training runs for world 0, stage 0 in mode 0, or for any stage
        // in mode 2.
        if (worldIndex == 0 && stageIndex == 0 && gameMode == 0 || gameMode == 2) {
          levelLoaded = true;
          if (levelLoaded) {
            trainingStep = 0;
            System.out.println("InitTraining");
            loadTrainingData();
          }
        } else {
          levelLoaded = false;
        }
        loadStep = 1;
      } else if (loadStep < 2) {
        // Dropping every sprite set here makes the following steps reload them, since loadGliFile
        // only fills null entries.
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
        loadLevelImages(0);
        loadStep++;
      } else if (loadStep < 99) {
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
        if (gameMode != 0) {
          score = 0;
        }
        // Mode 0 carries totalScore into the level; other modes start from 0.
        if (gameMode == 0) {
          score = totalScore;
        }
        loadStep++;
      } else if (loadStep == 99) {
        // Must be sized before initLevelObjects fills it.
        objectStates = new short[objectCount];
        initLevelObjects();
        loadStep++;
      } else if (loadStep == 100) {
        prepareLevel();
        onLevelLoaded();
        if (soundOn && gameMode != 1) {
          playSound(1, -1);
        }
        if (levelLoaded) {
          bottomPanelOffset = -50;
        } else {
          bottomPanelOffset = 0;
        }
        topPanelOffset = -10;
        // Modes other than 0 get a fixed 60 s; mode 0 takes seconds from entry 3 of the stage row,
        // times 1000 for milliseconds.
        if (gameMode != 0) {
          timeLimit = 60;
          gameTimer.setDuration(60000L);
          gameTimer.reset();
          clockTimer.reset();
        } else {
          gameTimer.setDuration(levelData[worldIndex][stageIndex][3] * 1000);
          gameTimer.reset();
          clockTimer.reset();
        }
        // In training the timers are reset but not started until updateTrainingStep finishes the
        // script.
        if (levelLoaded) {
          startTrainingView();
          enterScreen(113);
        } else {
          enterScreen(10);
          gameTimer.start();
          clockTimer.start();
        }
        System.gc();
      }
      DebugLog.status("loading level " + loadStep + "%, : ");
    } catch (Exception e) {
      reportException("CGame LoadLevel", e);
      DebugLog.logException(e);
    }
    return loadStep;
  }

  public static void loadLevelImages(int worldIdx) {
    try {
      if (digitImages2 == null) {
        digitImages2 = new Image[10];
        // Only slots 1, 3 and 8 are filled; the rest stay null. For world 0, slot 1 reads
        // "/l0/l0_1.png". The null check means images load once until unloadLevelImages.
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
   * Each image loads only while null, so repeated calls are cheap. An IOException skips the loads
   * after it. The last two go through loadImage, which reports and returns null instead of
   * throwing.
   */
  public static void loadHudImages() {
    try {
      if (numberSprite == null) {
        numberSprite = Image.createImage("/s_num.png");
      }
      if (digitSprite == null) {
        digitSprite = Image.createImage("/hint.png");
      }
      if (helpHintImage == null) {
        helpHintImage = Image.createImage("/helpHint.png");
      }
      if (iconImage == null) {
        iconImage = Image.createImage("/gameCon.png");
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
   * counters needs at least 4 entries. With releaseAll the sprite sets, cell frames, level sprite
   * and map grid are also dropped, so they must be loaded again before drawing.
   */
  public static void unloadLevel(boolean releaseAll) {
    objectFlags = null;
    objectIds = null;
    objectStates = null;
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
    clearActors();
    eventCount = 0;
    selectedRow = -1;
    selectedCol = -1;
    selectedIndex = -1;
    selectedPiece = null;
    pieceSelected = false;
    Board.resetBoard();
    resetEffects();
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
        cells[i].frames = null;
      }
      levelSprite = null;
      mapGrid = null;
    }
    levelReady = false;
    DebugLog.log("unloadlevel ");
    System.gc();
  }

  /**
   * With loadAll a missing set is always loaded. Otherwise it loads only when bit playerPower of
   * its mask is set; playerPower 2 tests 1L << 2 = 4.
   */
  public static void loadGliFile(int index, boolean loadAll) throws Exception {
    if (loadAll) {
      if (gliFiles[index] == null) {
        gliFiles[index] = new SpriteSet();
        gliFiles[index].load(gliFileNames[index]);
        gliFiles[index].setOrigin(0, 0);
        gliFiles[index].prepare();
      }
    } else if ((Cell.levelMasks[index] & 1L << playerPower) != 0L && gliFiles[index] == null) {
      gliFiles[index] = new SpriteSet();
      gliFiles[index].load(gliFileNames[index]);
      gliFiles[index].setOrigin(0, 0);
      gliFiles[index].prepare();
    }
    DebugLog.log("loadGli : " + index);
  }

  /**
   * Big-endian: bytes 0x01, 0x02 give 258. For length above 4 only the last 4 bytes remain.
   */
  public static int readBigEndian(byte[] data, int offset, int length, boolean flag) {
    int value = 0;
    for (int i = 0; i < length; i++) {
      value = value << 8 | data[offset + i] & 0xff;
    }
    return value;
  }

  public static short toShort(byte high, byte low) {
    // Masking low stops its sign from filling the high byte: 0x01 and 0xFF give 0x01FF = 511.
    return (short) (high << 8 | low & 0xff);
  }

  public static void playSound(int id, int loops) {}

  public static void onLevelLoaded() {}

  public static byte readByte(DataInputStream stream) throws Exception {
    int pos = 0;
    return (byte) stream.readByte();
  }

  public static byte readByteMasked(DataInputStream stream) throws Exception {
    int pos = 0;
    return (byte) (stream.readByte() & 0xff);
  }

  public static int readUnsignedShort(DataInputStream stream) throws Exception {
    int pos = 0;
    // Unsigned result from 0 to 65535.
    return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
  }

  public static short readShort(DataInputStream stream) throws Exception {
    int pos = 0;
    // The first byte keeps its sign, so 0xFF, 0xFE gives -2.
    return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
  }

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
    // On a failed read -1 is returned, but bytes already read stay in the buffer.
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

  public static void drawRegionSafe(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
    try {
      // Exceptions from drawRegion, such as a region outside the image, are dropped and nothing is
      // drawn.
      graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    } catch (Exception e) {
      int ignored = 0;
    }
  }

  public static void reportException(String where, Exception e) {
    // Draws in red over the current frame, so graphics must already be set.
    graphics.setColor(16711680);
    graphics.drawString(where, 10, 10, 20);
    graphics.drawString(e.toString(), 0, 50, 20);
    System.out.println("Catch Exception in: " + where);
    e.printStackTrace();
  }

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
    graphics.setClip(0, 0, 208, 208);
  }

  public static void checkHintTimeout(int level) {
    // The timeout grows with level: level 0 waits 5000 ms, level 2 waits 15000 ms.
    if (System.currentTimeMillis() - hintStartTime >= (level + 1) * 5000) {
      hintVisible = false;
      hintStartTime = System.currentTimeMillis();
    }
  }

  public static void drawHelpHint(int row, int col, int mode) {
    // The image holds 3 frames side by side, each one third of its width. Fixed-point positions
    // are shifted down by 8 bits to pixels.
    graphics.drawRegion(helpHintImage, 0 + hintFrame * (helpHintImage.getWidth() / 3), 0, helpHintImage.getWidth() / 3,
        helpHintImage.getHeight(), 0, (pieces[Board.grid[row][col]].posX + 8 >> 8) + 15,
        pieces[Board.grid[row][col]].posY >> 8, 0);
    // Cycles hintFrame through 0, 1, 2.
    hintFrame = ++hintFrame > 2 ? (byte) 0 : hintFrame;
  }

  // Draws the hint only over a piece that is in its idle action.
  public static void drawHelpHintIfIdle(int row, int col) {
    int index = Board.grid[row][col];
    // -1 and -2 in the grid mark cells without a piece. Idle actions are type * 32 + 0 or + 15;
    // type 2 gives 64 or 79.
    if (index != -1 && index != -2 && pieces[index] != null
        && (pieces[index].action == pieces[index].type * 32 + 0 || pieces[index].action == pieces[index].type * 32 + 15)) {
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

  public static void updateEffect() {
    // Clamps effectX to 150 and effectY to 146.
    effectX = (effectX += effectSpeed) < 150 ? effectX : 150;
    effectY = (effectY += effectSpeed) < 146 ? effectY : 146;
    effectSpeed = (effectSpeed += 4) < 30 ? effectSpeed : 4;
    Board.refill(3, 3);
    if (effectType == 1) {
      hintVisible = true;
      hintStartTime = System.currentTimeMillis();
    } else if (effectType == 2) {
      // Type 2 fills the whole 208 by 208 screen white and sets Board.flashDone.
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 208, 208);
      Board.flashDone = true;
    }
    blinking = false;
    resetEffect();
    // resetEffect has just set effectPhase to 0 and effectSpeed to 40, so this call always ends
    // with phase 1 and speed 40.
    effectPhase = ++effectPhase < 3 ? effectPhase : 0;
  }
}
