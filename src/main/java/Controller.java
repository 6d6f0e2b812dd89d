/*
 * Runs the game on one canvas: a thread started by the constructor calls frame() every 40 ms and
 * then repaints, while key events arrive separately. frame, paint and the key handlers all
 * synchronize on the canvas, so a step, a drawing and a key never interleave. The field state
 * drives everything: 8 is the menu, states 5, 7, 6, 1, 2 and 3 take a human shot through ball in
 * hand, called ball, called pocket, aim, spin and power, and -1 and 10 count down the computer's
 * shot. shoot() has ShotPlanner work out the whole shot at once, state 4 then replays each ball's
 * recorded samples, and endShot applies the variant's RoundScorer rules before startTurn picks the
 * next state. Scores, fouls and choices live in static fields shared with the rules and the
 * renderer, and a five-byte record in the "settings" store keeps the options.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: runs the frames, reads the keys, plays each turn through ShotPlanner and the
 * variant's RoundScorer rules, and draws the HUD over the TableRenderer's table.
 */
public final class Controller extends Canvas implements Theme, Runnable {
   /**
    * Set by the constructor, so other code reaches the one canvas through it; GameDriver waits
    * until it is non-null.
    */
   public static Controller instance;
   public static TableRenderer table;
   /**
    * The renderer's shotState, shared so that the spin offsets x and w, each kept in -2..2 by
    * playKey, reach the renderer; resetAim zeroes them.
    */
   public static TransformHolder transform;
   public static final boolean USE_AI_INPUTS = true;
   /**
    * Index into GAME_NAMES, 0..15 as the menu wraps it; runRules, calledShot, ballSet and
    * isComputer branch on it, and in mode 1, Practice, there is never a computer and the turn
    * never passes.
    */
   public static int gameMode;
   /**
    * 0 or 1; only player 1 can be the computer.
    */
   public static int currentPlayer;
   public static int scoreA;
   public static int scoreB;
   // each player's fouls in a row
   public static int foulsA;
   public static int foulsB;
   /**
    * Set by the rules, reset in newGame and read in endShot: gameOverA ends with messageState 6,
    * "Player 1 wins", gameOverB with 7, and drawn with 9, which takes precedence over both.
    */
   public static boolean gameOverA;
   public static boolean gameOverB;
   public static boolean drawn;
   /**
    * targetSlot, targetMarker and homeMarker hold the called ball and pocket; they are set only in
    * called-shot variants and on the 8 in eight ball.
    */
   public static int targetSlot;
   public static int targetMarker;
   public static int homeMarker;
   /**
    * The called ball's slot, 1..15 as selectBall wraps it; the computer's turn sets it from
    * AiAimer.chosenBall.
    */
   public static int selectedBall;
   /**
    * Pocket 0..5; LEFT and RIGHT in state 6 wrap it.
    */
   public static int selectedPocket;
   public static int lastPocket;
   /**
    * A human shot's strength is powerBase minus powerLevel when FIRE lands, so 0..290: FIRE at
    * powerLevel 100 gives 200.
    */
   public static int shotPower;
   public static boolean freeCamera;
   public static boolean simpleMode;
   public static boolean showSymbols;
   public static boolean slowTable;

   /**
    * The order is the gameMode number, which runRules, calledShot and ballSet test by value, so an
    * entry cannot move without them.
    */
   private static final String[] GAME_NAMES = new String[]{"Nine ball", "Practice", "Bank pool", "Kiss and bank to 8", "Straight pool 30", "Sixty-one", "Continuous 30", "Pyramid to 8", "Free pyramid to 8", "Pyramid 71", "Six ball", "Eight ball", "Pyramid 71 with debts", "Rotation", "Called pyramid to 8", "One pocket"};
   private static final String[] MENU_ITEMS = new String[]{"Game", "Opponent", "Cloth", "Slow table", "Sound", "Start", "Exit"};
   /**
    * Positions of Start and Exit in MENU_ITEMS; menuKey handles FIRE on them before the other
    * items.
    */
   private static final int MENU_START = 5;
   private static final int MENU_EXIT = 6;
   // 40 ms frames: 50 frames make the two seconds a message shows, 25 the computer's second.
   private static final int FRAME_MILLIS = 40;
   private static final int MESSAGE_FRAMES = 50;
   private static final int COMPUTER_FRAMES = 25;
   /**
    * Table units: moveCueBall keeps a ball within x 640..11392 and y 640..21504, and 6016 is the
    * middle of that x range; the rack grows from the foot spot toward y = 640.
    */
   private static final long CUE_SPOT_X = 6016L;
   private static final long CUE_SPOT_Y = 16512L;
   private static final long FOOT_SPOT_X = 6016L;
   private static final long FOOT_SPOT_Y = 5856L;

   /**
    * Starts at 8, the menu; -1 and 10 are the computer's waits, 1 aim, 2 spin, 3 power, 4
    * playback, 5 ball in hand, 6 pocket call and 7 ball call.
    */
   public int state = 8;
   /**
    * Slot 0 is the cue ball; rack puts ball number n into slot n, so an object ball's slot is its
    * number.
    */
   public final MotionTracker[] balls = new MotionTracker[16];
   /**
    * The human aim in degrees, 0..359; aimX and aimY are set only for the computer's shot and are
    * zeroed by resetAim.
    */
   public int aimAngle;
   public long aimX;
   public long aimY;
   public long cameraAnimStart;
   /**
    * 0 shows nothing, 1 "Foul", 2 "Turn passes"; values below 6 clear when messageFrames runs out,
    * while 6, 7, 9 and 10 end the game and stay until FIRE in the menu.
    */
   public int messageState;
   /**
    * Set after each eight-ball shot through groupOf.
    */
   public int player1Group;
   public int player2Group;
   /**
    * Top of the power swing in state 3, where powerLevel runs between 10 and powerBase.
    */
   public int powerBase = 300;
   public int powerLevel;
   public boolean showCue;

   /**
    * The highlighted menu row, 0..6.
    */
   int menuItem;
   boolean humanOpponent;
   /**
    * 0 or 1, toggled in the menu and saved as a byte.
    */
   int cloth;
   /**
    * True after the cue ball has left the table; startTurn then goes to state 5 for a human.
    */
   boolean ballInHand;
   /**
    * Started by the constructor; tests join it after shutdown.
    */
   final Thread thread;
   /**
    * Volatile because shutdown clears it from another thread while run reads it on the game
    * thread.
    */
   private volatile boolean running = true;
   /**
    * Counts the computer's waits; startTurn and the end of state -1 reset it.
    */
   private int stateFrames;
   private int messageFrames;
   /**
    * Plus or minus 10 a frame.
    */
   private int powerStep;
   private boolean leftHeld;
   private boolean rightHeld;
   /**
    * The moment of the recorded shot being shown; playFrame advances it by 1000 a frame up to
    * ShotPlanner.elapsed.
    */
   private long playbackTime;

   /**
    * Order matters: instance first, table.init before transform is taken and before loadSettings,
    * and showMenu before the thread starts so the first frame finds state 8.
    */
   public Controller() {
      instance = this;
      setFullScreenMode(true);
      table = new TableRenderer();
      table.init();
      transform = table.shotState;
      loadSettings();
      SoundPlayer.loadAll();
      showMenu();
      thread = new Thread(this);
      thread.start();
   }

   public final void run() {
      while (running) {
         long start = System.currentTimeMillis();
         frame();
         repaint();
         serviceRepaints();
         // Keeps each pass near 40 ms: a 30 ms frame sleeps 10, and a frame of 40 ms or more still
         // sleeps 1 ms.
         long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);

         try {
            // An interruption is ignored; only running ends the loop.
            Thread.sleep(rest > 0L ? rest : 1L);
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   /**
    * Stops the loop after its current pass; settings are saved only when MainMidlet.destroyed is
    * set.
    */
   public final void shutdown() {
      running = false;
      if (MainMidlet.destroyed) {
         saveSettings();
      }
   }

   /**
    * Called at each turn start to clear the aim angle, the computer's aim vector and the spin.
    */
   public final void resetAim() {
      aimAngle = 0;
      aimX = 0L;
      aimY = 0L;
      transform.x = 0;
      transform.w = 0;
   }

   /**
    * One 40 ms step of whatever the current state animates.
    */
   final synchronized void frame() {
      // Counts down a shown message: 50 frames after endShot sets it, a foul or pass message
      // clears, while a game-over message stays.
      if (messageFrames > 0) {
         --messageFrames;
         if (messageFrames == 0 && messageState < 6) {
            messageState = 0;
         }
      }

      // States not listed, such as the menu and the human choices, change only on keys.
      switch (state) {
         case -1:
            // The computer's shot takes two waits of 25 frames, -1 and then 10, one second each.
            if (++stateFrames >= COMPUTER_FRAMES) {
               stateFrames = 0;
               state = 10;
            }
            break;
         case 1:
            // LEFT turns the aim counter-clockwise: aimAngle 90 shoots toward x = 640.
            if (leftHeld) {
               aimAngle = (aimAngle + 1) % 360;
            }
            if (rightHeld) {
               // Adding 359 turns back one degree without going negative: 0 becomes 359.
               aimAngle = (aimAngle + 359) % 360;
            }
            break;
         case 3:
            // Swings by 10 a frame from 300 down to 10 and back up; a step that lands on or past
            // an end is clamped there and reversed.
            powerLevel += powerStep;
            if (powerLevel <= 10) {
               powerLevel = 10;
               powerStep = 10;
            } else if (powerLevel >= powerBase) {
               powerLevel = powerBase;
               powerStep = -10;
            }
            break;
         case 4:
            playFrame();
            break;
         case 10:
            // Counts from the reset made when -1 ended; on the 25th frame shoot leaves state 10
            // with the velocity AiAimer worked out at the turn start.
            if (++stateFrames >= COMPUTER_FRAMES) {
               shoot(AiAimer.shotVelX, AiAimer.shotVelY);
            }
      }
   }

   protected final synchronized void paint(Graphics g) {
      // A game-over message is drawn over the table although state is 8; only the plain menu uses
      // paintMenu.
      if (state == 8 && messageState < 6) {
         paintMenu(g);
         return;
      }

      // The renderer draws through the Graphics handed over here.
      table.canvasGraphics = g;
      table.render();
      // Back to the whole screen before the HUD.
      g.setClip(0, 0, getWidth(), getHeight());
      g.setFont(smallFont);
      // The player on turn is drawn in yellow.
      g.setColor(currentPlayer == 0 ? 0xffff00 : 0xffffff);
      g.drawString("P1 " + scoreA, 2, 2, Graphics.TOP | Graphics.LEFT);
      g.setColor(currentPlayer == 1 ? 0xffff00 : 0xffffff);
      g.drawString((isComputer(1) ? "CPU " : "P2 ") + scoreB, getWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
      g.setColor(0xffffff);
      g.drawString(hint(), getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
      if (state == 3) {
         // The bar fills as powerLevel runs down from powerBase.
         int barHeight = 100 * (powerBase - powerLevel) / powerBase;
         g.drawRect(getWidth() - 10, 60, 6, 100);
         g.setColor(0xff0000);
         g.fillRect(getWidth() - 9, 160 - barHeight, 5, barHeight);
      }
      if (state == 2 || state == 3) {
         g.setColor(0xffffff);
         g.drawArc(4, getHeight() - 40, 22, 22, 0, 360);
         g.setColor(0xff0000);
         // The circle spans 4..26; each spin step moves the 5-pixel dot 4 pixels, so x = 2 puts
         // its left edge at 21 and x = -2 at 5.
         g.fillArc(13 + transform.x * 4, getHeight() - 31 + transform.w * 4, 5, 5, 0, 360);
      }
      String message = message();
      if (message != null) {
         g.setFont(largeFont);
         g.setColor(0xffff00);
         g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
      }
   }

   private void paintMenu(Graphics g) {
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setFont(largeFont);
      g.setColor(0xffff00);
      g.drawString("3D Pool", getWidth() / 2, 8, Graphics.TOP | Graphics.HCENTER);
      g.setFont(smallFont);
      // Six pixels between rows.
      int lineHeight = smallFont.getHeight() + 6;

      for(int item = 0; item < MENU_ITEMS.length; ++item) {
         g.setColor(item == menuItem ? 0xffff00 : 0xffffff);
         g.drawString(menuLine(item), getWidth() / 2, 40 + item * lineHeight, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * Items 0 to 4 show their current value; Start and Exit show their plain name.
    */
   final String menuLine(int item) {
      switch (item) {
         case 0:
            return "< " + GAME_NAMES[gameMode] + " >";
         case 1:
            return "Opponent: " + (humanOpponent ? "Human" : "Computer");
         case 2:
            // Shown 1-based: cloth 0 reads "Cloth: 1".
            return "Cloth: " + (cloth + 1);
         case 3:
            return "Slow table: " + (slowTable ? "On" : "Off");
         case 4:
            return "Sound: " + (SoundPlayer.enabled ? "On" : "Off");
         default:
            return MENU_ITEMS[item];
      }
   }

   final String hint() {
      switch (state) {
         case -1:
         case 10:
            return "Computer's turn";
         case 1:
            return "Aim: LEFT/RIGHT, FIRE";
         case 2:
            return "Spin: arrows, FIRE";
         case 3:
            return "Power: FIRE to shoot";
         case 5:
            return "Ball in hand: arrows, FIRE";
         case 6:
            return "Pocket: LEFT/RIGHT, FIRE";
         case 7:
            return "Ball: LEFT/RIGHT, FIRE";
         case 8:
            return "FIRE: menu";
         default:
            return "";
      }
   }

   final String message() {
      // " on points" is added to a win only when the renderer's resultCode is 8.
      String points = table.resultCode == 8 ? " on points" : "";
      switch (messageState) {
         case 1:
            return "Foul";
         case 2:
            return "Turn passes";
         case 6:
            return "Player 1 wins" + points;
         case 7:
            return (isComputer(1) ? "Computer wins" : "Player 2 wins") + points;
         case 9:
            return "Draw";
         case 10:
            return "Table cleared";
         default:
            return null;
      }
   }

   protected final synchronized void keyPressed(int keyCode) {
      // In the menu every key acts only through its game action.
      if (state == 8) {
         menuKey(gameAction(keyCode));
         return;
      }

      // Digits 2/4/6/8/5 also answer as arrows and FIRE, so the option digits are read first.
      switch (keyCode) {
         case KEY_NUM0:
            // Drops back to the menu mid-game; only Start begins a new game from there.
            showMenu();
            return;
         case KEY_NUM1:
            // Cycles the camera modes 0..7.
            table.switchCamera((table.cameraMode + 1) % 8);
            return;
         case KEY_NUM3:
            freeCamera = !freeCamera;
            return;
         case KEY_NUM7:
            showSymbols = !showSymbols;
            return;
         case KEY_NUM9:
            simpleMode = !simpleMode;
            return;
         case KEY_STAR:
            SoundPlayer.enabled = !SoundPlayer.enabled;
            if (!SoundPlayer.enabled) {
               SoundPlayer.stopCurrent();
            }
            return;
      }

      // Free camera takes every action but FIRE, even on the computer's turn; otherwise keys act
      // only for a human on turn, so the computer's turn ignores them.
      int action = gameAction(keyCode);
      if (freeCamera && action != FIRE) {
         turnFreeCamera(action);
      } else if (!isComputer(currentPlayer)) {
         playKey(action);
      }
   }

   /**
    * Not synchronized itself, but hands on to keyPressed, which is.
    */
   protected final void keyRepeated(int keyCode) {
      // Held LEFT/RIGHT already turn the aim every frame.
      if (state != 1) {
         keyPressed(keyCode);
      }
   }

   /**
    * Only clears the held flags that steer the aim in state 1; no other action does anything on
    * release.
    */
   protected final synchronized void keyReleased(int keyCode) {
      int action = gameAction(keyCode);
      if (action == LEFT) {
         leftHeld = false;
      } else if (action == RIGHT) {
         rightHeld = false;
      }
   }

   /**
    * getGameAction throws IllegalArgumentException on an invalid key code; 0 then matches no
    * action.
    */
   private int gameAction(int keyCode) {
      try {
         return getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
         return 0;
      }
   }

   private void turnFreeCamera(int action) {
      switch (action) {
         case LEFT:
            // Each press turns the free camera by 5.
            table.yawOffset -= 5;
            break;
         case RIGHT:
            table.yawOffset += 5;
            break;
         case UP:
            table.tiltOffset -= 5;
            break;
         case DOWN:
            table.tiltOffset += 5;
      }
   }

   private void menuKey(int action) {
      if (messageState >= 6) {
         // game over: FIRE goes back to the menu
         if (action == FIRE) {
            showMenu();
         }
         return;
      }

      // Wraps: UP from item 0 goes to Exit, item 6.
      if (action == UP) {
         menuItem = (menuItem + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
      } else if (action == DOWN) {
         menuItem = (menuItem + 1) % MENU_ITEMS.length;
      } else if (action == FIRE && menuItem == MENU_START) {
         newGame();
      } else if (action == FIRE && menuItem == MENU_EXIT) {
         MainMidlet.instance.destroyApp(true);
      } else if (action == LEFT || action == RIGHT || action == FIRE) {
         int step = action == LEFT ? -1 : 1;
         switch (menuItem) {
            case 0:
               // Adding the length keeps the sum non-negative: mode 0 with LEFT becomes 15.
               gameMode = (gameMode + step + GAME_NAMES.length) % GAME_NAMES.length;
               break;
            case 1:
               humanOpponent = !humanOpponent;
               break;
            case 2:
               // With two cloths either direction toggles, and the texture loads at once.
               cloth = 1 - cloth;
               TableRenderer.loadTableTexture(cloth);
               break;
            case 3:
               slowTable = !slowTable;
               break;
            case 4:
               SoundPlayer.enabled = !SoundPlayer.enabled;
               if (SoundPlayer.enabled) {
                  SoundPlayer.play(0);
               } else {
                  SoundPlayer.stopCurrent();
               }
         }
      }
   }

   private void playKey(int action) {
      switch (state) {
         // LEFT and RIGHT only set held flags; the turning happens per frame until release, and
         // FIRE ends aiming.
         case 1:
            if (action == LEFT) {
               leftHeld = true;
            } else if (action == RIGHT) {
               rightHeld = true;
            } else if (action == FIRE) {
               leftHeld = false;
               rightHeld = false;
               state = 2;
            }
            break;
         case 2:
            // Spin offsets stay within -2..2 on both axes.
            if (action == LEFT && transform.x > -2) {
               --transform.x;
            } else if (action == RIGHT && transform.x < 2) {
               ++transform.x;
            } else if (action == UP && transform.w > -2) {
               --transform.w;
            } else if (action == DOWN && transform.w < 2) {
               ++transform.w;
            } else if (action == FIRE) {
               // The power swing starts at its top, running down.
               powerLevel = powerBase;
               powerStep = -10;
               table.setSwipe(-1, 0);
               state = 3;
            }
            break;
         case 3:
            if (action == FIRE) {
               shotPower = powerBase - powerLevel;
               // The y part takes the angle 90 degrees on, so x and y are the sine and cosine
               // parts of one direction, each scaled by 10 × shotPower and negated, so angle 0
               // shoots toward smaller y.
               long angle = MathUtil.degreesToRadians(aimAngle);
               long angle90 = MathUtil.degreesToRadians(aimAngle + 90);
               shoot(-MathUtil.sinFixed(angle, 10 * shotPower), -MathUtil.sinFixed(angle90, 10 * shotPower));
            }
            break;
         case 5:
            moveCueBall(action);
            break;
         case 6:
            if (action == LEFT || action == RIGHT) {
               // Adding 5 modulo 6 steps back one: pocket 0 with LEFT becomes 5.
               selectedPocket = (selectedPocket + (action == LEFT ? 5 : 1)) % 6;
            } else if (action == FIRE) {
               // Both markers get the called pocket before aiming.
               targetMarker = selectedPocket;
               homeMarker = selectedPocket;
               state = 1;
            }
            break;
         case 7:
            if (action == LEFT || action == RIGHT) {
               // A step of 14 is one back among the 15 object balls.
               selectBall(action == LEFT ? 14 : 1);
            } else if (action == FIRE) {
               targetSlot = selectedBall;
               state = 6;
            }
      }
   }

   private void moveCueBall(int action) {
      MotionTracker cue = balls[0];
      if (action == FIRE) {
         // The cue ball stays in hand until it touches no other ball.
         if (!touchesBall(cue.posX, cue.posY, 0)) {
            beginAim();
         }
         return;
      }

      // Each press moves it 128 units, and the result is clamped to the table range.
      long moveX = action == LEFT ? -128L : (action == RIGHT ? 128L : 0L);
      long moveY = action == UP ? -128L : (action == DOWN ? 128L : 0L);
      cue.place(Math.max(640L, Math.min(11392L, cue.posX + moveX)), Math.max(640L, Math.min(21504L, cue.posY + moveY)));
   }

   /**
    * Whether a ball at (px, py) would touch any ball on the table other than slot except.
    */
   final boolean touchesBall(long px, long py, int except) {
      for(int i = 0; i < 16; ++i) {
         long dx = balls[i].posX - px;
         long dy = balls[i].posY - py;
         // Compares squared distances, so no root is needed: centres less than 1280 apart touch,
         // and the rack's 1290 spacing keeps fresh balls apart.
         if (i != except && balls[i].active && dx * dx + dy * dy < 1280L * 1280L) {
            return true;
         }
      }

      return false;
   }

   /**
    * Moves the called ball on by step (1 forward, 14 back) through the object balls on the table.
    */
   private void selectBall(int step) {
      int ball = selectedBall;

      for(int tries = 0; tries < 15; ++tries) {
         // Wraps within 1..15: from 15 a step of 1 gives (14 + 1) % 15 + 1 = 1, and from 1 a step
         // of 14 gives 15; with no ball active, 15 tries come back to the starting ball.
         ball = (ball - 1 + step) % 15 + 1;
         if (balls[ball].active) {
            break;
         }
      }

      selectedBall = ball;
      // Pattern slot 16 shows the called ball.
      TableRenderer.setBallPattern(16, ballSet(), balls[ball].number);
   }

   private void showMenu() {
      // Leaves the game's state in place and clears any game-over message.
      state = 8;
      messageState = 0;
      menuItem = 0;
      SoundPlayer.play(0);
   }

   /**
    * Variants in which a ball and then a pocket are called before aiming.
    */
   private static boolean calledShot() {
      return gameMode == 3 || gameMode == 4 || gameMode == 6 || gameMode == 9 || gameMode == 12 || gameMode == 14;
   }

   /**
    * Pattern set 1 for these variants, 0 for the rest.
    */
   private static int ballSet() {
      return gameMode == 3 || gameMode == 7 || gameMode == 8 || gameMode == 9 || gameMode == 12 || gameMode == 14 ? 1 : 0;
   }

   /**
    * Only player 1, only with the computer chosen, and never in Practice.
    */
   final boolean isComputer(int player) {
      return player == 1 && !humanOpponent && gameMode != 1;
   }

   /**
    * Resets scores, fouls, results and RoundScorer's flags, builds fresh balls, then shares the
    * array with the renderer and the shot state before the first turn.
    */
   final void newGame() {
      scoreA = 0;
      scoreB = 0;
      foulsA = 0;
      foulsB = 0;
      gameOverA = false;
      gameOverB = false;
      drawn = false;
      currentPlayer = 0;
      player1Group = 0;
      player2Group = 0;
      messageState = 0;
      ballInHand = false;
      RoundScorer.groupA = -1;
      RoundScorer.groupB = -1;
      RoundScorer.afterFoul = false;
      RoundScorer.onTheEight = false;
      RoundScorer.canContinue = true;
      RoundScorer.firstShot = true;
      RoundScorer.firstHitSlot = -1;
      table.mode = 0;
      table.resultCode = 0;
      table.reset();
      // The cue ball and the 15 racked balls fill the 16 slots, all as fresh objects.
      balls[0] = new MotionTracker();
      balls[0].place(CUE_SPOT_X, CUE_SPOT_Y);
      rack(15);
      table.ballEffect = balls;
      transform.balls = balls;
      setPatterns();
      // The options are also saved at each game start.
      saveSettings();
      startTurn();
   }

   /**
    * Fresh balls in a triangle with its apex at (6016, 5856) and rows toward y = 640, centres
    * 1290 apart, the 8 in the middle of the third row: 15 racks slots 1..15, 14 racks slots
    * 2..15 and leaves the apex free for the ball still on the table.
    */
   final void rack(int count) {
      // 16 - count: 15 starts at ball 1 and 14 at ball 2, and the 8 is skipped in the count; with
      // 15 the rows read 1 | 2 3 | 4 8 5 | 6 7 9 10 | 11 12 13 14 15.
      int next = 16 - count;

      for(int row = 0; row < 5; ++row) {
         for(int place = 0; place <= row; ++place) {
            if (row == 0 && count == 14) {
               continue;
            }

            int number;
            if (row == 2 && place == 1) {
               number = 8;
            } else {
               if (next == 8) {
                  ++next;
               }
               number = next++;
            }

            MotionTracker ball = new MotionTracker();
            ball.number = number;
            ball.striped = number >= 9;
            // 645 is half of 1290, 1117 its height in the triangle
            ball.place(FOOT_SPOT_X + (2 * place - row) * 645, FOOT_SPOT_Y - row * 1117);
            balls[number] = ball;
         }
      }
   }

   private void setPatterns() {
      for(int i = 0; i < 16; ++i) {
         // The cue ball keeps number 0 and gets no pattern.
         if (balls[i].number != 0) {
            TableRenderer.setBallPattern(i, ballSet(), balls[i].number);
         }
      }
   }

   private void startTurn() {
      // Each turn starts with aim, spin and the camera reset.
      resetAim();
      showCue = true;
      stateFrames = 0;
      table.setYaw(0);
      table.onHit(30, 90);
      // The computer is checked first, so with ball in hand it shoots from wherever the cue ball
      // was respotted.
      if (isComputer(currentPlayer)) {
         startComputerTurn();
      } else if (ballInHand) {
         state = 5;
      } else {
         beginAim();
      }
   }

   private void beginAim() {
      if (calledShot()) {
         // Starting at 15 makes selectBall try ball 1 first, so the lowest active ball is offered.
         selectedBall = 15;
         selectBall(1);
         state = 7;
      } else if (gameMode == 11 && RoundScorer.onTheEight) {
         // on the 8: only the pocket is called
         selectedBall = 8;
         targetSlot = 8;
         TableRenderer.setBallPattern(16, ballSet(), balls[8].number);
         state = 6;
      } else {
         state = 1;
      }
   }

   private void startComputerTurn() {
      shotPower = 100 + MathUtil.randomUpTo(150);
      AiAimer.aimShot(balls);
      selectedBall = AiAimer.chosenBall;
      selectedPocket = AiAimer.targetPocket;
      // Length of AiAimer's shot vector, raised to 1 when 0 so the division below cannot fail.
      long length = MathUtil.sqrtScaled(AiAimer.shotVelX * AiAimer.shotVelX + AiAimer.shotVelY * AiAimer.shotVelY);
      if (length == 0L) {
         length = 1L;
      }

      // Swapped on purpose: the renderer's computeAimAngle reads them so that the cue lies along the shot.
      aimX = AiAimer.shotVelY * 20L * table.sectorSize / length;
      aimY = AiAimer.shotVelX * 20L * table.sectorSize / length;
      // Markers are set only where the shot is called.
      if (calledShot() || gameMode == 11 && RoundScorer.onTheEight) {
         targetSlot = AiAimer.chosenBall;
         targetMarker = AiAimer.targetPocket;
         homeMarker = AiAimer.targetPocket;
      }

      TableRenderer.setBallPattern(16, ballSet(), balls[selectedBall].number);
      // Starts the 25 + 25 frame wait before shoot.
      state = -1;
   }

   final void shoot(long velocityX, long velocityY) {
      // Every ball starts at rest with its start position stored, so only the cue ball moves and
      // the replay begins where each ball stood.
      for(int i = 0; i < 16; ++i) {
         balls[i].velX = 0L;
         balls[i].velY = 0L;
         balls[i].beginShot();
      }

      balls[0].velX = velocityX;
      balls[0].velY = velocityY;
      // The whole shot is worked out here at once; state 4 only replays the recorded samples.
      ShotPlanner.simulateShot(balls);
      table.onHit(90, 130);
      table.setSwipe(1, 0);
      SoundPlayer.play(1);
      // Playback restarts at time 0.
      playbackTime = 0L;
      state = 4;
   }

   /**
    * Advances the playback 1000 time units; a ball leaves the table at the moment it dropped.
    */
   private void playFrame() {
      // Clamped, so the last frame lands exactly on the end: with elapsed 4500 the frames show
      // 1000, 2000, 3000, 4000 and 4500, and then the shot ends.
      playbackTime = Math.min(playbackTime + 1000L, ShotPlanner.elapsed);

      for(int i = 0; i < 16; ++i) {
         MotionTracker ball = balls[i];
         if (ball.active) {
            ball.replay(playbackTime);
            // A pocketed ball keeps rolling in the replay until its drop time, then leaves the
            // table with the drop sound.
            if (ball.syncId != -1 && playbackTime >= ball.dropTime) {
               ball.active = false;
               ball.pocketId = ball.syncId;
               table.setBallAnim(ball.syncId, i);
               SoundPlayer.play(2);
            }
         }
      }

      table.checkAnimating();
      // endShot runs in the same frame in which the end is reached.
      if (playbackTime >= ShotPlanner.elapsed) {
         endShot();
      }
   }

   /**
    * Each variant's shot rules; mode 15, One pocket, and any other value take collectScores.
    */
   private static void runRules() {
      switch (gameMode) {
         case 0:
            RoundScorer.selectTarget();
            break;
         case 1:
            RoundScorer.checkBoardFull();
            break;
         case 2:
            RoundScorer.scoreAndAdvance();
            break;
         case 3:
            RoundScorer.applyResult();
            break;
         case 4:
            RoundScorer.applyMove();
            break;
         case 5:
            RoundScorer.scoreFinalRound();
            break;
         case 6:
            RoundScorer.applyHit();
            break;
         case 7:
            RoundScorer.resolveTurnSafe();
            break;
         case 8:
            RoundScorer.resolveTurn();
            break;
         case 9:
            RoundScorer.tallyRoundCapped();
            break;
         case 10:
            RoundScorer.selectSlot();
            break;
         case 11:
            RoundScorer.updateState();
            break;
         case 12:
            RoundScorer.tallyRound();
            break;
         case 13:
            RoundScorer.resolveSelection();
            break;
         case 14:
            RoundScorer.tallyRoundGuarded();
            break;
         default:
            RoundScorer.collectScores();
      }
   }

   /**
    * The rules after a shot: score, fouls, end of game, cue ball and rack, the next turn.
    */
   private void endShot() {
      runRules();
      // after the rules, which may have moved balls by posX and posY
      for(int i = 0; i < 16; ++i) {
         balls[i].x = balls[i].posX;
         balls[i].y = balls[i].posY;
      }

      // With foulsA at 2, a foul makes 3 and a clean shot resets it to 0.
      boolean foul = RoundScorer.foul;
      if (currentPlayer == 0) {
         foulsA = foul ? foulsA + 1 : 0;
      } else {
         foulsB = foul ? foulsB + 1 : 0;
      }

      // Groups are shown only in eight ball, mode 11.
      if (gameMode == 11) {
         player1Group = groupOf(RoundScorer.groupA);
         player2Group = groupOf(RoundScorer.groupB);
      }

      // A game ends on a draw, a cleared table (renderer mode 1) or a game-over flag; the menu
      // state then shows the table and the message until FIRE.
      if (gameOverA || gameOverB || drawn || table.mode == 1) {
         messageState = drawn ? 9 : (table.mode == 1 ? 10 : (gameOverA ? 6 : 7));
         SoundPlayer.play(3);
         state = 8;
         return;
      }

      // Ball in hand once the cue ball has left the table.
      ballInHand = !balls[0].active;
      if (ballInHand) {
         respotCueBall();
      }

      // Once all 15 object balls are off, a full rack comes back, and the cue ball is moved if it
      // overlaps the rack.
      boolean tableEmpty = true;
      for(int i = 1; i < 16; ++i) {
         tableEmpty &= !balls[i].active;
      }

      if (tableEmpty) {
         rack(15);
         if (touchesBall(balls[0].posX, balls[0].posY, 0)) {
            respotCueBall();
         }
      }

      // Practice never passes the turn.
      boolean passes = RoundScorer.turnPasses && gameMode != 1;
      if (passes) {
         currentPlayer = 1 - currentPlayer;
      }

      // A foul's message wins over the pass message; either shows for 50 frames.
      if (foul) {
         messageState = 1;
         SoundPlayer.play(4);
      } else if (passes) {
         messageState = 2;
      }

      messageFrames = MESSAGE_FRAMES;
      // Patterns are set again, since a new rack holds new ball objects.
      setPatterns();
      startTurn();
   }

   private static int groupOf(int group) {
      // RoundScorer's groups 0 and 1 map to 125 and 126; anything else, such as the -1 set in
      // newGame, maps to 0.
      return group == 0 ? 125 : (group == 1 ? 126 : 0);
   }

   /**
    * Puts the cue ball back at (6016, 16512), or the nearest free place below it.
    */
   private void respotCueBall() {
      putBack(0, CUE_SPOT_X, CUE_SPOT_Y, 128L);
   }

   /**
    * Puts the ball in the given slot back on the table at (spotX, spotY), or the nearest place
    * from there, in steps of step along y, where it touches no other ball.
    */
   private void putBack(int slot, long spotX, long spotY, long step) {
      MotionTracker ball = balls[slot];
      // The ball counts as on the table again before the search, and its own slot is skipped
      // through except.
      ball.active = true;
      ball.syncId = -1;
      ball.pocketId = -1;
      // Walks along y only: from 16512 with step 128 a blocked spot gives 16640, and so on; the
      // walk stops at the first free spot or once spotY reaches either end of 640..21504.
      while (spotY > 640L && spotY < 21504L && touchesBall(spotX, spotY, slot)) {
         spotY += step;
      }

      ball.place(spotX, spotY);
   }

   /**
    * Puts back on the table each ball the rules marked in ShotPlanner.pocketState: the cue ball
    * as respotCueBall does, an object ball on the foot spot (6016, 5856) or the nearest free
    * place from there toward y = 640.
    */
   final void respotMarkedBalls() {
      for(int i = 0; i < 16; ++i) {
         // -1 means the ball was not marked.
         if (ShotPlanner.pocketState[i] != -1) {
            if (i == 0) {
               respotCueBall();
            } else {
               // Object balls walk toward y = 640, the cue ball away from it.
               putBack(i, FOOT_SPOT_X, FOOT_SPOT_Y, -128L);
            }
         }
      }
   }

   private void loadSettings() {
      // Without a stored record the defaults stay.
      if (MathUtil.recordStoreExists("settings")) {
         try {
            RecordStore store = RecordStore.openRecordStore("settings", false);
            // Record 1 holds five bytes: sound, cloth, slow table, symbols and simple mode.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            SoundPlayer.enabled = data[0] != 0;
            cloth = data[1];
            slowTable = data[2] != 0;
            showSymbols = data[3] != 0;
            simpleMode = data[4] != 0;
            // init() has already loaded cloth 0
            if (cloth != 0) {
               TableRenderer.loadTableTexture(cloth);
            }
         } catch (Exception e) {
            // Any failure, a short record included, keeps whatever was read before it.
            e.printStackTrace();
         }
      }
   }

   private void saveSettings() {
      // Deleting first keeps a single record in a fresh store, so the new record gets id 1, the
      // one loadSettings reads.
      MathUtil.deleteRecordStoreIfExists("settings");

      try {
         RecordStore store = RecordStore.openRecordStore("settings", true);
         // Same byte order as loadSettings reads.
         byte[] data = new byte[]{(byte)(SoundPlayer.enabled ? 1 : 0), (byte)cloth, (byte)(slowTable ? 1 : 0), (byte)(showSymbols ? 1 : 0), (byte)(simpleMode ? 1 : 0)};
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
