import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameCallback {
  public static int cursorX;
  public static int cursorY;
  public static long[] breakTime;
  public static boolean isMainMenu;
  public int scrollX;
  public int animFrame;
  public String statusMessage = "";
  public static int levelIndex;
  public static final short[][][] levelData;
  public static Image bgImage;
  public static Image fadeImageWhite;
  public static Image fadeImageRed;
  public static boolean redrawPending;
  public static boolean gameOver;
  public static long startTime;
  public static int[] highScores;
  public static int paintTimer;
  public static GameTimer clock;
  public static int menuOffsetY;
  public static int menuSpeed;
  public static int[] hudValues;
  public static int menuIndex;
  public static int menuIndex5;
  public static String[] pauseItems;
  public static int hintTimer;
  public static int menuSpacing;
  public static boolean paused2;
  public static boolean helpShown;
  public static boolean confirmMenuShown;
  public int choiceX = 1;
  public int choiceY = 1;
  public static int frameCounter;
  public static int bombCount;
  public static long blinkTime;
  public static boolean blinkToggle;
  public static long animTime;
  public static int animFrame3;
  public static GameTimer gameTimer;
  public static int drawEndX;
  public static Image buttonImage;
  public static int levelStep;
  public static int cursorStep;
  public static int pendingLevel;
  public static int pendingStage;
  public static boolean loadingDone;
  public static int pendingWorld;
  public static int fadeTimer;
  public static int pendingScore;
  public static int slideSpeed;
  public static Image helpImage;
  public static Image iconImage;
  public static boolean isReady;
  public int[] longTable;
  public static boolean countdownShowing;
  public static short panelY;
  public static int aboutScroll;
  public static int cursorPos;
  public int levelWidth;
  public static int combo;
  public static int screenState;
  public static int chainCount;
  public static Graphics screenGraphics;
  public static boolean autoPlay;
  public static int currentStage;
  public static int scrollY;
  public static Image arrowImage;
  public static String[] helpLines;
  public static int mapRow;
  public static int gameMode2;
  public static String statusText;
  public static int mapCol;
  public static byte inputMode;
  public static int facingDir;
  public static Image bgSprite;
  public static final Font font;
  public static final int bottomOffset;
  public static int bgColor;
  public static boolean gridVisible;
  public static boolean gridReady;
  public static int lastValue;
  public static short[][] mapLayout;
  public static Image[] digitImages2;
  public static int worldIndex;
  public static Image numberSprite;
  public static Image hintSprite;
  public static Image cursorImage;
  public int arrowFrame;
  public static int displayWorld;
  public static int displayStage;
  public static int animTick;
  public static int atkBonus;
  public static long lastAnimMillis;
  public static boolean onPedestal;
  
  public void paintMenu() {
    screenGraphics.setColor(0xffffff);
    screenGraphics.fillRect(0, 0, 208, 208);
    // 软键图标
    screenGraphics.drawRegion(this.buttonImage, 0, 0x10, 0x1b, 0xf, 0, 1, 0xc1, 0x14);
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
        // Once the menu has landed, menuIndex moves one step per frame through hudValues and stops
        // at the last entry.
        if (0 == menuOffsetY) {
          menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
        }
        
        screenGraphics.setColor(0);
        // Seven lines are shown starting at aboutScroll. aboutScroll goes up to 38, so helpLines
        // needs at least 45 entries.
        for (int y = 0; y < 7; y++) {
          drawWrappedText(screenGraphics, helpLines[aboutScroll + y], 0x8c, 104, 0x19 + y * 20, 20, 0x11);
        }
        
        if (aboutScroll < 38) {
          screenGraphics.drawImage(arrowImage, 0xc6, 0xbf + arrowFrame, 40);
          arrowFrame = ++arrowFrame < 4 ? arrowFrame : 0;
        }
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
        // arrowImage is loaded only when help opens, and it is dropped again here on leaving help.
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
        screenGraphics.fillRect(0x3e, 0x41 + menuIndex5 * 25 + menuOffsetY + hudValues[menuIndex], 10, 10);
        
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
          if (isKeyDown(1) || isKeyDown(64)) {
            menuIndex5 = --menuIndex5 < 0 ? 0 : menuIndex5;
          }
          if (isKeyDown(2) || isKeyDown(4096)) {
            // menuIndex5 is held to 0..2, which matches the three pause choices handled below.
            menuIndex5 = ++menuIndex5 < 3 ? menuIndex5 : 2;
          }
          if (isKeyDown(1048576) || isKeyDown(65536)) {
            System.out.println(new StringBuffer(String.valueOf(menuIndex5)).append("===========").toString());
            switch (menuIndex5) {
              // Choice 0 runs the same stop-timers and reload steps as the soft key below, but
              // without resetMenuState.
              case 0:
                autoPlay = false;
                if (gameTimer.isRunning()) {
                  gameTimer.stop();
                }
                if (clock.isRunning()) {
                  clock.stop();
                }
                finishLoad();
                prepareStage(0, -1);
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
                // helpImage is loaded when the confirm prompt opens, and it is released on cancel
                // or when leaving the pause menu.
                if (helpImage == null) {
                  helpImage = loadImage("/jiashuyouxi.png");
                }
                break;
            }
          }
          if (isKeyDown(131072)) {
            autoPlay = false;
            resetMenuState();
            if (gameTimer.isRunning()) {
              gameTimer.stop();
            }
            if (clock.isRunning()) {
              clock.stop();
            }
            finishLoad();
            prepareStage(0, -1);
            enterScreen(10);
            if (helpImage != null) {
              helpImage = null;
            }
            return;
          }
        }
      } else {
        // This sets loadingDone, which allows the prompt text below to be drawn.
        showBackConfirm(104, 104);
        if (loadingDone) {
          screenGraphics.setColor(0);
          screenGraphics.drawString("是否返回主菜单?", 104, 91, 17);
        }
        
        // 确认返回主菜单
        if (isKeyDown(65536)) {
          // Confirmation releases the level resources and clicks, then goes to screen 90.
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
    // Starts the menu 320 px above the 208 px screen, at rest, so it can slide down with
    // increasing speed.
    menuOffsetY = -320;
    menuIndex = 0;
    menuSpeed = 0;
    hintTimer = 50;
    menuSpacing = 20;
    paused2 = false;
    helpShown = false;
    confirmMenuShown = false;
  }
  
  public void paintTimeUpScreen() {
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 208, 208);
    drawPlaceholder(screenGraphics, 0, 0, 208, 208, 0x80000000);
    screenGraphics.setColor(0xffffff);
    screenGraphics.drawString("时间结束", 104, 94, 17);
    screenGraphics.drawString("确定", 0, 206, 36);
    
    if (isKeyDown(65536)) {
      if (gameMode2 == 1) {
        // 排行榜
        if (GameState.score > highScores[4]) {
          highScores[4] = GameState.score;
        }
        // A full bubble sort restores descending order. For example, [90,70,50,30,10] with a score
        // of 60 becomes [90,70,60,50,30].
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
      // Progress is saved before the screen changes, so the updated table is stored.
      saveProgress();
      enterScreen(107);
      choiceX = 1;
      choiceY = 1;
    }
  }

  public void paintHud() {
    redrawPending = true;
    redrawPending = false;

    if (GameState.shaking) {
      // While shaking, frameCounter alternates between 0 and 1.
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
      
      // Mode 1 shows the score. The other modes show the collected count against
      // levelData[world][level][1].
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, GameState.collected, 36, 6, 10, 0, 1, this.screenGraphics);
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
      screenGraphics.drawString(new StringBuffer().append(Math.abs(currentStage)).toString(), 170, 0, 24);
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    case 1:
      screenGraphics.setColor(0xc65e00);
      screenGraphics.fillRect(48, 0, 121, 28);
      
      screenGraphics.drawImage(this.digitImages2[1], 208 - this.digitImages2[1].getWidth(), this.digitImages2[2].getHeight() + 5, 20);

      screenGraphics.drawRegion(this.digitImages2[6], 150, 0, 15, 14, 0, 110, 8 + frameCounter, 20);
      drawNumber(this.digitImages2[6], currentStage, 211, 8, 15, -4, 1, screenGraphics);
      screenGraphics.drawImage(this.digitImages2[3], 5, 23, 0);
      screenGraphics.drawRegion(this.hintSprite, 19, 0, 14, 14, 0, 12, 30, 0);
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, GameState.collected, 36, 6, 10, 0, 1, this.screenGraphics);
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
        drawNumber(this.numberSprite, GameState.collected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      drawNumber(this.numberSprite, currentStage, 211, 8, 10, 0, 1, this.screenGraphics);
      if (isMainMenu) {
        coinCount();
        if (gameOver) {
          updateTimers((atkBonus + 1) * 5000);
        }
      }
      if (screenState == 10) {
        drawCountdownEffects();
      }
      break;
    case 3:
      this.screenGraphics.drawImage(this.digitImages2[1], 0, 0, 0);
      if (gameMode2 != 1) {
        drawNumber(this.numberSprite, GameState.collected, 36, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 100, 0, 10, 10, 0, 36, 6, 0);
        drawNumber(this.numberSprite, levelData[worldIndex][levelIndex][1], 66, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      } else {
        drawNumber(this.numberSprite, GameState.score, 56, 6, 10, 0, 1, this.screenGraphics);
        this.screenGraphics.drawRegion(this.numberSprite, 110, 0, 10, 10, 0, 6, 6, 0);
      }
      drawNumber(this.numberSprite, currentStage, 180, 10, 10, 0, 1, this.screenGraphics);
      if (isMainMenu) {
        coinCount();
        if (gameOver) {
          updateTimers((atkBonus + 1) * 5000);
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
  
  /**
   * Flips at most once per interval no matter how often it is called, so the blink rate depends on
   * time and not on frame rate.
   */
  public static void toggleBlinkTimed(long interval) { // 闪烁
    if (System.currentTimeMillis() - blinkTime >= interval) {
    	blinkToggle = !blinkToggle;
      blinkTime = System.currentTimeMillis();
    }
  }

  /**
   * Steps animFrame3 through 0..3 at most once per interval.
   */
  public static void advanceAnimFrame(long interval) {
    if (System.currentTimeMillis() - animTime >= interval) {
      animFrame3 = ++animFrame3 > 3 ? 0 : animFrame3;
      animTime = System.currentTimeMillis();
    }
  }

  /**
   * Each frame draws two adjacent one-pixel rectangles further in, so the red border seems to move
   * inward over four steps. drawRect covers width + 1 pixels, so 207 fills the 208 screen.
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
   * Draws the remaining time as MM : SS. Color 1 uses cyan and color 0 uses red. Any other value
   * draws only the padding zeros.
   */
  public static void drawTimer(int x, int y, int color) {
    if (color == 1) {
      screenGraphics.setColor(0x05d8f7);
      // The time is kept in milliseconds: /60000 gives minutes and /1000 % 60 gives seconds. For
      // example, 65000 ms shows as 01 : 05.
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
    // A one-digit seconds value is drawn at 124, and a leading "0" fills the cell at 116, so the
    // seconds always take two places.
    if ((int) gameTimer.getRemaining() / 1000 % 60 < 10) {
      if (color == 1) {
        screenGraphics.setColor(0x05d8f7);
        screenGraphics.drawString("0", 124 + x - 8, 153 - y, 0);
      } else if (color == 0) {
        screenGraphics.setColor(0xff0000);
        screenGraphics.drawString("0", 124 + x - 8, 153 - y, 0);
      }
    }
    // Minutes get the same padding, with the "0" drawn at 88.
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
   * Below 30 s, or always in mode 1, the timer blinks and the border pulses. Below 10 s the period
   * drops from 200 ms to 50 ms. Each world has its own timer offset, and a worldIndex outside 0..3
   * draws no timer.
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
   * Draws a number from a horizontal strip of digit cells, each digitWidth wide, with 0 at the
   * left. Only digit characters map to a cell, so the number must not be negative.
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
        // The strip is shifted left by digit * width so the wanted cell falls inside the clip. For
        // example, digit 3 with width 10 at x 50 draws the strip at 20, and the clip shows strip
        // pixels 30 to 40.
        g.drawImage(imgNumber, x + (-digit) * digitWidth2, y, 0x0);
        x += digitWidth2 + spacing;
      }
    } else if (alignMode == 1) { // RIGHT
      // For right alignment x is the right edge, so the digits are drawn from last to first, each
      // one cell further left.
      for (int i = numStr.length() - 1; i >= 0; i--) {
        digit = numStr.charAt(i) - '0';
        int x2 = x - digitWidth2;
        g.setClip(x2, y, digitWidth2, digitHeight); // 重要
        g.drawImage(imgNumber, x2 + (-digit) * digitWidth2, y, 0x0);
        x = x2 - spacing;
      }
    } else if (alignMode == 2) { // CENTER
      // Centering uses only the cell widths and not the spacing. For example, 3 digits of width 10
      // at x 104 start at 89.
      x -= numStr.length() * digitWidth2 / 2;
      for (int i = 0; i < numStr.length(); i++) {
        digit = numStr.charAt(i) - '0';
        g.setClip(x, y, digitWidth2, digitHeight); // 重要
        g.drawImage(imgNumber, x + (-digit) * digitWidth2, y, 0x0);
        x += digitWidth2 + spacing;
      }
    }
    // drawEndX keeps the next free x after the last digit (the left edge of the last digit for
    // right alignment), for callers that draw after the number.
    drawEndX = x;
    // The clip has to go back to the full 208x208 screen, or every later draw this frame stays
    // inside the last digit cell.
    g.setClip(0, 0, 208, 208); // 重要
  }

  // 清屏
  public void clearScreen(Graphics g, int colorType) {
    g.setColor(colorType == 0 ? 0x000000 : 0xffffff);
    g.fillRect(0, 0, 208, 208);
  }

  public void paintFadeTransition(Graphics g) {
    // Any non-zero colorType clears to white.
    clearScreen(g, 0xffffff);
    // chainCount advances once per paint: frames 0..29 show the first image on orange, frames
    // 30..59 show the second on white, and after that the main menu opens.
    chainCount++;
    if (chainCount < 30) {
      g.setColor(0xff9000);
      // The rectangle is larger than the 208 px screen and starts off-screen, so the whole display
      // is covered.
      g.fillRect(-56, -16, 320, 240);
      g.drawImage(fadeImageWhite, 104, 104, 3);
    } else if (chainCount < 60) {
      g.setColor(0xffffff);
      g.fillRect(-56, -16, 320, 240);
      g.drawImage(fadeImageRed, 104, 104, 3);
    } else {
      enterScreen(90); // 主菜单
      // Both fade images are dropped after the hand-off so gc can reclaim them before the menu
      // loads.
      fadeImageWhite = fadeImageRed = null;
      System.gc();
    }
  }

  public static void resetCounters() {
    pendingScore = 0;
    slideSpeed = 0x1e;
    fadeTimer = 0;
  }

  public static void resetGameFlags() {
    levelStep = 1;
    cursorStep = 1;
    pendingLevel = pendingStage = 0;
    loadingDone = false;
    pendingWorld = 0;
  }

  public void showBackConfirm(int x, int y) {
    loadingDone = true;
  }

  public void paintMusicConfirm(Graphics g) {
    // 音乐开关确认
    drawPlaceholder(screenGraphics, 0, 0, 208, 208, 0x80ffffff);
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
    // The first key path sets animTick to 4 and both grid flags. The second clears them. Either
    // one goes to screen 90.
    if (isKeyDown(65536)) {
      animTick = 4;
      gridVisible = gridReady = true;
      enterScreen(90);
    }
    if (isKeyDown(131072)) {
      animTick = 0;
      gridVisible = gridReady = false;
      enterScreen(90);
    }
    // combo is shown as the loading percentage, so it is reset here and counting starts from 0.
    combo = 0;
  }

  public void paintLoading(Graphics g, int progress) {
    // Screen 90 gets a light blue backdrop and every other screen gets white.
    if (screenState == 90) {
      g.setColor(0xceefff);
      g.fillRect(0, 0, 208, 208);
    } else {
      g.setColor(0xffffff);
      g.fillRect(0, 0, 208, 208);
    }
    drawBackground(g);
    scrollBackground(g);
    // Only screen 9 shows the stage header. Other screens show just the loading text and the
    // percentage.
    if (screenState != 9) {
      screenGraphics.setColor(0);
      screenGraphics.setFont(font);
      screenGraphics.drawString("读取中", 84, 208 - bottomOffset - 10, 17);
      screenGraphics.drawString(new StringBuffer(String.valueOf(combo)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
    } else {
      if (gameMode2 == 1) { // 排行榜
        drawScrollingText(g, 104, 54, false, 1, 5000, 17);
      } else if (gameMode2 != 2) {
        // The indexes are 0-based and the display is 1-based. For example, worldIndex 0 and
        // levelIndex 2 show "1 - 3".
        displayWorld = worldIndex + 1;
        displayStage = levelIndex + 1;
        if (gameMode2 != 2) {
          screenGraphics.drawString(new StringBuffer(String.valueOf(combo)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
          screenGraphics.setColor(0xe014ca);
          screenGraphics.drawString(new StringBuffer(String.valueOf(displayWorld)).append(" - ").append(displayStage).toString(), 104, 49, 17);
        }
        drawScrollingText(g, 104, 74, false, 1, 5000, 17);
      }
      screenGraphics.setColor(0);
      screenGraphics.setFont(font);
      screenGraphics.drawString("读取中", 74, 208 - bottomOffset - 10, 17);
      screenGraphics.drawString(new StringBuffer(String.valueOf(combo)).append("%").toString(), 124, 208 - bottomOffset - 10, 17);
    }
    // The cursor image is released only when progress reaches exactly 100.
    if (progress == 100) {
      clearCursorImage();
    }
  }
}
