import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state machine for the game: almost all state is static and shared, and enterScreen
 * switches screens. Each screen's draw method also advances that screen's animation, so every
 * paint is one animation frame.
 */
public class GameCanvas extends Canvas implements Runnable, GameCallback {
   public static SpriteSet[] gliFiles;
   public static Cell[] cells;
   public static Board[] actors;
   public static int dragStartY;
   public static long[] longTable;
   public Image backBuffer;
   public static boolean isMainMenu;
   public static int levelIndex;
   public static boolean hasSavedGame;
   public static int elapsedTicks;
   public static final short[][][] levelData;
   public static Image panelImage;
   public static Image iconSheet;
   public static Image bgImage3;
   public static Image fadeImageWhite;
   public static Image fadeImageRed;
   public static boolean needsWarning;
   public static String[] dialogTexts;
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
   public static int hintTimer;
   public static int menuSpacing;
   public static int[] dirDeltas;
   public static int frameCounter2;
   public static GameTimer gameTimer;
   public static Image bgImage;
   public static Image buttonImage;
   public static int fadeTimer;
   public static int randomIndex;
   public static Image dialogImage;
   public static Image menuFrame;
   public static Image helpImage;
   public static Image cursorImage;
   public static boolean continueAvailable;
   public static boolean isReady;
   public int[] cameraOffsets;
   public static Image[] cardImages;
   public static Image[] digitImages;
   public static int helpPage;
   public static int aboutScroll;
   public static int cursorPos;
   public static int[] cellScores;
   public int[] hitScores;
   public static int combo;
   public static int screenState;
   public static int chainCount;
   public static byte fadeMode;
   public static Graphics screenGraphics;
   public static int currentStage;
   public static int cursorX;
   public static boolean buyPending;
   public static int difficulty2;
   public static Image worldImage;
   public static Image arrowImage;
   public static int panelHeight2;
   public static int selectedStage;
   public static boolean isHelpShown;
   public static int dialogState;
   public static int colorIndex;
   public static int menuDelay;
   public static int bottomLine;
   public static int fadeAlpha2;
   public static int gameMode2;
   public int focusIndex;
   public boolean dirty;
   public static int displayLevel;
   public static String statusText;
   public static int maxLevel;
   public static int rmsLevel;
   public static int mapIndex;
   public static int defaultLevel;
   public static int panelOffset;
   public static int lifeCount2;
   public static int coinCount;
   public static boolean isInvincible;
   public static int upgradePoints;
   public static int propPoints;
   public SmsConfirmCanvas dialog;
   private Payment payment;
   public static int frameIndex;
   public static int comboCount;
   public static boolean isStarted;
   public static Image[] bubbleImages;
   public static boolean gridReady;
   public static boolean isGameOver;
   public static String[] buttonLabels;
   public static int bonusPoints;
   public static int worldIndex;
   public static Image bgSprite;
   public static byte[][][] mapData;
   public static boolean isLoaded;
   public int arrowFrame;
   public static int atkBonus;
   public static int animTimer;
   public static int bonusC;
   public static int bonusD;
   public static int bonusCount;
   public static int bonusF;
   public static int bonusG;
   public static int bonusH;
   public static int[] bonusCounts;
   public static int lastScore;
   public static long startTime;
   public static boolean flashActive;
   public static int cursor;
   public static boolean countdownShowing;
   public static boolean isDialogOpen;
   private static boolean bought1;
   private int[] pending;

   /**
    * Resets the shared per-screen state, then loads or frees what the new screen needs. Screens
    * with no case below get only the common reset.
    */
   public static void enterScreen(int newState) {
      panelOffset = 0;
      lifeCount2 = 0;
      bottomLine = 199;
      fadeAlpha2 = 199;
      flashActive = false;
      fadeTimer = 0;
      // Must run before screenState is overwritten so fadeMode holds the screen being left. The
      // byte cast keeps states up to 127 intact; the highest state handled here is 118.
      fadeMode = (byte)screenState;
      screenState = newState;
      chainCount = 0;
      menuIndex5 = 0;
      isGameOver = false;
      countdownShowing = false;
      isDialogOpen = false;
      maxLevel = 0;
      // Dropping the reference lets the image be collected; it is reloaded by the screens that use
      // it.
      if (helpImage != null) {
         helpImage = null;
      }

      isLoaded = false;
      if (dialogTexts != null) {
         dialogTexts = null;
      }

      loadHudImages2();
      resetMenuState();
      // True whenever the new state is 10, whatever the world and level.
      if (screenState == 10 || screenState == 10 && worldIndex == 0 && levelIndex == 0) {
         isMainMenu = true;
      } else {
         isMainMenu = false;
      }

      dialogState = 0;
      colorIndex = 0;
      menuDelay = 0;
      coinCount = 0;
      isInvincible = false;
      resetCounters();
      resetGameFlags();
      resetScrollState();
      resetMenuState();

      // The ranking screen counts these up from zero toward highScores, so clearing them replays
      // the count-up every time a screen is entered.
      for(int i = 0; i < 5; ++i) {
         cellScores[i] = 0;
      }

      Board.chainLength = 0;
      Board.matchCount = 0;
      isGameOver = false;
      switch(newState) {
         case 6:
            helpPage = 0;
            if (arrowImage == null) {
               arrowImage = loadImage("/gs_go.png");
            }
            break;
         case 7:
            continueAvailable = false;
            isReady = false;
            finishLoad();
            if (gridReady) {
               prepareStage(0, -1);
            }
            break;
         case 9:
            loadTexts();
            combo = 0;
            releaseImages3();
            Board.turnCounter = 0;
            // gliFiles and cells are indexed together, so cells must be at least as long as
            // gliFiles.
            if (gliFiles != null) {
               for(int i = 0; i < gliFiles.length; ++i) {
                  gliFiles[i] = null;
                  cells[i].sprite = null;
               }
            }

            if (gameMode2 == 0) {
               randomIndex = RandomUtil.nextInt(0, 9);
               // buttonLabels must have an entry at 76 plus the largest value nextInt can return
               // here.
               setMessage(buttonLabels[76 + randomIndex], 204);
            } else if (gameMode2 == 1) {
               setMessage(buttonLabels[87], 204);
            }

            clearResourcesStub();
            unloadLevelImages();
            unloadUpgradeImages();
            finishLoad();
            clearPages();
            break;
         case 10:
            isStarted = true;
            break;
         case 11:
            aboutScroll = 0;
            finishLoad();
            // Both timers stay paused while this screen is shown.
            gameTimer.pause();
            clock.pause();
            cursorPos = 0;
            break;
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
         case 46:
            if (fadeImageWhite == null) {
               fadeImageWhite = loadImage("/logo0.png");
            }

            if (fadeImageRed == null) {
               fadeImageRed = loadImage("/logo1.png");
            }
            break;
         case 90:
            combo = 0;
            finishLoad();
            break;
         case 100:
            finishLoad();
            break;
         case 103:
            clearPages();
            break;
         case 104:
            hasSavedGame = false;
            break;
         case 105:
            System.out.println("RMSLevel = " + rmsLevel);
            System.out.println("RMSgateNum = " + mapIndex);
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
               // Points left over after all eight spent bonuses, e.g. propPoints 12 with atkBonus
               // 3 and animTimer 2 leaves 7.
               upgradePoints = propPoints - atkBonus - animTimer - bonusC - bonusD - bonusCount - bonusF - bonusG - bonusH;
               if (worldIndex == 0 && levelIndex == 0) {
                  setMessage(buttonLabels[75], 174);
                  // Leaving early on the first world and level skips the check below, so a pending
                  // needsWarning stays set for a later visit.
                  break;
               }

               if (levelIndex >= 4 || difficulty2 == 1) {
                  setMessage(buttonLabels[67], 174);
               } else {
                  setMessage(buttonLabels[75], 174);
               }

               // Overrides the message chosen above and is cleared, so the warning text is shown
               // only once.
               if (needsWarning) {
                  setMessage(buttonLabels[67], 174);
                  needsWarning = false;
               }
            } else if (gameMode2 == 1) {
               // In mode 1 every visit starts over: spent bonuses are zeroed and the points come
               // only from bought1.
               atkBonus = 0;
               animTimer = 0;
               bonusC = 0;
               bonusD = 0;
               bonusCount = 0;
               bonusF = 0;
               bonusG = 0;
               bonusH = 0;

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
            finishLoad();
            if (menuFrame != null) {
               menuFrame = null;
            }

            finishLoad();
            loadImages();
            break;
         case 110:
            upgradePoints = 0;
            if (menuFrame == null) {
               menuFrame = loadImage("/gameNew.png");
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
            finishLoad();
            if (menuFrame != null) {
               menuFrame = null;
            }

            finishLoad();
            loadImages();
            break;
         case 117:
            setMessage(buttonLabels[118], 190);
            finishLoad();
            break;
         case 118:
            if (buttonImage == null) {
               buttonImage = loadImage("/anniu.png");
            }
      }

   }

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
    * Drops image references so they can be collected. digitImages and cardImages themselves must
    * be non-null.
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

   public static void vibrate2(int time) {
      if (shakeActive) {
         Display.getDisplay(Main.instance).vibrate(time);
      }

   }

   /**
    * Both timers are paused on every call. They are resumed, and gameOver cleared, only when at
    * least tick ms have passed since the last resume.
    */
   public static void updateTimers(int tick) {
      gameTimer.pause();
      clock.pause();
      if (System.currentTimeMillis() - lastTickMillis >= (long)tick) {
         gameOver = false;
         gameTimer.resume();
         clock.resume();
         lastTickMillis = System.currentTimeMillis();
      }

   }

   public void updateLogic() {
      // out of time: offer extra time by SMS, or switch screens in the other mode
      if (cameraX2 <= -55 && screenState == 10 || gameTimer.getRemaining() == 0L) {
         if (gameMode2 != 1) {
            for(int i = 0; i < 9; ++i) {
               for(int j = 0; j < 7; ++j) {
                  // Grid values -1 and -2 are not actor indices and must be skipped before
                  // indexing actors.
                  if (Board.grid[i][j] != -2 && Board.grid[i][j] != -1 && actors[Board.grid[i][j]].active && actors[Board.grid[i][j]].isState(0)) {
                     // Action ids for each colour are 32 apart, e.g. colorType 2 gives action 86.
                     actors[Board.grid[i][j]].setAction(22 + actors[Board.grid[i][j]].colorType * 32);
                  }
               }
            }

            this.dialog = SmsConfirmCanvas.create(208, 208, -6, -7, false, Display.getDisplay(Main.instance));
            this.dialog.setListener(this);
            // The message offers 60 extra seconds for one SMS at 2 yuan; it must stay consistent
            // with the required count set below.
            this.dialog.setActiveMessage("太气人了,明明就要过关了,现在还要重头再来!那么如果再给你60秒就可以轻松通过吗?现在发送短信增加60秒时间，资费2元，需发送短信1条，2元/条（不含通信费）。");
            this.dialog.setDestinationNumber(this.getPropText(this.payment.getChannelId(), 1));
            this.dialog.setPropInfo(this.buildPropInfo(this.payment.getChannelId(), 1, "07", "01"));
            this.dialog.setRequiredCount(1);
            this.dialog.showPayload((Object)null);
         } else {
            enterScreen(112);
         }
      }

      if (!gameOver) {
         // -205 means the time bar has fully drained.
         if (fadeOffset <= -205) {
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
               // Spreads the level's time value over 205 / 6 = 34 steps, e.g. a value of 60 gives
               // 60000 / 34 = 1764 ms per step.
               startStepTimer((long)(levelData[worldIndex][levelIndex][3] * 1000 / (Math.abs(205) / 6)));
            }

            frameCounter2 = 0;
         }
      } else {
         tickBlink(500);
         // Holds at the last entry of dirDeltas instead of running past it.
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
    * Toggles blinkFrame between 0 and 1 once per period ms.
    */
   public static void tickBlink(int period) {
      if (System.currentTimeMillis() - lastBlinkMillis >= (long)period) {
         if (++blinkFrame >= 2) {
            blinkFrame = 0;
         }

         lastBlinkMillis = System.currentTimeMillis();
      }

   }

   /**
    * After wait ms, setting cleared hands the next updates over to advanceSlider.
    */
   public static void startStepTimer(long wait) {
      if (System.currentTimeMillis() - lastAnimMillis >= wait) {
         cleared = true;
         animStep = 0;
         lastAnimMillis = System.currentTimeMillis();
      }

   }

   /**
    * animStep counts calls at least wait ms apart, and only the fourth one does any work.
    */
   public static void advanceSlider(int wait) {
      if (System.currentTimeMillis() - lastStepMillis >= (long)wait) {
         // every fourth step: move on once the bar is empty, else refresh the bar from the timer
         if (animStep == 3) {
            if (fadeOffset <= -205) {
               // Each decrease of 3 moves cameraX2 toward the -55 limit that triggers the
               // out-of-time handling in updateLogic.
               cameraX2 -= 3;
            } else {
               // Bar width proportional to elapsed time. With a total of 60000 and 15000 remaining
               // this gives -(205 * 45000 / 60000) = -153. getTotal must be nonzero, and the long
               // product keeps large totals from overflowing.
               fadeOffset = -(int)(205L * (gameTimer.getTotal() - gameTimer.getRemaining()) / gameTimer.getTotal());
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

   public void drawRankingScreen() {
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, 208, 208);
      fillTranslucentRect(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
      this.onPointerEvent(104, 40 + menuOffsetY + hudValues[menuIndex]);
      screenGraphics.setColor(16777215);
      screenGraphics.drawString("名次", 55, 43 + menuOffsetY + hudValues[menuIndex], 20);
      screenGraphics.drawString("个数", 116, 43 + menuOffsetY + hudValues[menuIndex], 20);
      screenGraphics.drawString("排行榜", 104, 18 + menuOffsetY + hudValues[menuIndex], 17);

      int i;
      // Rank labels 01 to 05, 25 px apart. Score index i is drawn at 45 + i * 25 + 25, which lines
      // it up with label i + 1.
      for(i = 1; i < 6; ++i) {
         screenGraphics.drawString(new StringBuffer().append("0").append(i).toString(), 55, 45 + i * 25 + menuOffsetY + hudValues[menuIndex], 0);
      }

      for(i = 0; i < 5; ++i) {
         // The row equal to this round's clearedCount is drawn 4 px further right; a count of zero
         // never matches any row.
         if (highScores[i] == Board.clearedCount && Board.clearedCount != 0) {
            if (gameTick == 0) {
               // Each paint adds hitScores[i] until the shown score reaches highScores[i].
               screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 118, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
            } else if (gameTick == 1) {
               screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 118, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
            }

            gameTick = ++gameTick > 1 ? 0 : gameTick;
         } else {
            screenGraphics.drawString(new StringBuffer().append(cellScores[i] < highScores[i] ? (cellScores[i] += hitScores[i]) : highScores[i]).toString(), 114, 45 + i * 25 + 25 + menuOffsetY + hudValues[menuIndex], 0);
         }
      }

      // Slide-in animation. The offset never passes 0, and the speed grows by 10 per frame up to
      // 60; e.g. from -100 with speed 10 the offset goes -90, -70, -40, 0.
      menuOffsetY += menuSpeed;
      menuOffsetY = menuOffsetY > 0 ? 0 : menuOffsetY;
      menuSpeed += 10;
      menuSpeed = menuSpeed < 60 ? menuSpeed : 60;
      if (menuOffsetY == 0) {
         // Once the panel has settled, the screen steps one hudValues entry per frame and stays on
         // the last.
         menuIndex = ++menuIndex < hudValues.length ? menuIndex : hudValues.length - 1;
      }

   }

   public void drawScoreScreen() {
      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(0, 0, 208, 208);
      fillTranslucentRect(screenGraphics, 0, 0, 208, 208, Integer.MIN_VALUE);
      this.onPointerEvent(104, 40 + menuOffsetY + hudValues[menuIndex]);
      screenGraphics.setColor(0);
      screenGraphics.drawString("成绩", 104, 10 + menuOffsetY + hudValues[menuIndex], 17);
      // Anchor 17 is TOP|HCENTER. The strips read from y 0, 15, 30 and 45 are each a quarter of
      // the image tall, so panelImage must be at least 60 px tall.
      screenGraphics.drawRegion(panelImage, 0, 30, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 40 + menuOffsetY + hudValues[menuIndex], 17);
      if (gameMode2 == 0) {
         drawNumber(iconSheet, elapsedTicks, 104, 41 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
         screenGraphics.drawRegion(iconSheet, 176, 0, 16, 16, 0, 154, 41 + menuOffsetY + hudValues[menuIndex], 0);
      } else if (gameMode2 == 1) {
         drawNumber(iconSheet, countdown, 104, 41 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
         screenGraphics.drawRegion(iconSheet, 176, 0, 16, 16, 0, 154, 40 + menuOffsetY + hudValues[menuIndex], 0);
      }

      if (gameMode2 == 0) {
         screenGraphics.drawRegion(panelImage, 0, 45, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 80 + menuOffsetY + hudValues[menuIndex], 17);
         screenGraphics.drawRegion(panelImage, 0, 15, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 112 + menuOffsetY + hudValues[menuIndex], 17);
      } else if (gameMode2 == 1) {
         screenGraphics.drawRegion(panelImage, 0, 15, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 102 + menuOffsetY + hudValues[menuIndex] - 10, 17);
      }

      screenGraphics.drawRegion(panelImage, 0, 0, panelImage.getWidth(), panelImage.getHeight() / 4, 0, 75, 150 + menuOffsetY + hudValues[menuIndex], 17);
      drawNumber(iconSheet, currentStage, 104, 150 + menuOffsetY + hudValues[menuIndex], 16, 0, 0, screenGraphics);
      if (gameMode2 == 0) {
         // Integer division, e.g. a timeScore of 100 shows 33.
         drawNumber(iconSheet, Board.timeScore / 3, 104, 80 + menuOffsetY + hudValues[menuIndex], 16, -3, 0, screenGraphics);
         drawNumber(iconSheet, Board.clearedCount, 104, 112 + menuOffsetY + hudValues[menuIndex], 16, -3, 0, screenGraphics);
      } else if (gameMode2 == 1) {
         drawNumber(iconSheet, Board.clearedCount, 104, 102 + menuOffsetY + hudValues[menuIndex] - 10, 16, -3, 0, screenGraphics);
      }

      // Cycles 0 to 3.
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
            // Anchor 20 is TOP|LEFT, so the 15 px button fills rows 193 to 207 at the bottom of
            // the 208 px screen.
            screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
         } else {
            screenGraphics.drawRegion(buttonImage, 0, 16, 27, 15, 0, 1, 193, 20);
         }

         // hintTimer shrinks by the step before the step itself shrinks; it never goes below 0.
         hintTimer = (hintTimer -= menuSpacing) < 0 ? 0 : hintTimer;
         // Starting from 30 the step goes 20, 10, 2 and then stays at 2.
         menuSpacing = (menuSpacing -= 10) < 10 ? 2 : menuSpacing;
      }

   }

}
