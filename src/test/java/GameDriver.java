import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, through MicroEmulator's Headless launcher (once per test
 * JVM), and drives it by keys and frames.
 */
final class GameDriver {
   private GameDriver() {
   }

   static Controller start() throws Exception {
      if (Controller.instance == null) {
         Headless.main(new String[]{"--usesystemclassloader", "MainMidlet"});
         // Waits up to 500 × 20 ms, ten seconds, for the MIDlet to build the canvas.
         for(int wait = 0; Controller.instance == null && wait < 500; ++wait) {
            Thread.sleep(20L);
         }
      }
      return Controller.instance;
   }

   /** The started game with its thread stopped, so that the test steps the frames. */
   static Controller stopped() throws Exception {
      Controller game = start();
      // shutdown only stops the loop. The join waits for it, so no frame of the game thread runs
      // alongside the test's.
      game.shutdown();
      game.thread.join(2000L);
      return game;
   }

   static void press(Controller game, int gameAction) {
      key(game, game.getKeyCode(gameAction));
   }

   static void key(Controller game, int keyCode) {
      // Pressed and then released, so a held LEFT or RIGHT does not keep turning the aim.
      game.keyPressed(keyCode);
      game.keyReleased(keyCode);
   }

   /** From the menu: picks the variant and the opponent, then Start. */
   static void newGame(Controller game, int mode, boolean human) {
      menu(game);
      // Set directly instead of through the menu keys.
      Controller.gameMode = mode;
      game.humanOpponent = human;
      // From item 0, five presses of DOWN reach Start.
      for(int item = 0; item < 5; ++item) {
         press(game, Canvas.DOWN);
      }
      press(game, Canvas.FIRE);
   }

   /** Back to the menu, on its first item. */
   static void menu(Controller game) {
      if (game.state != 8) {
         key(game, Canvas.KEY_NUM0);
      } else if (game.messageState >= 6) {
         press(game, Canvas.FIRE);
      }
      game.menuItem = 0;
   }

   static void frames(Controller game, int count) {
      for(int i = 0; i < count; ++i) {
         game.frame();
      }
   }

   /** Plays frames until the shot's playback and its rules are over. */
   static void playOut(Controller game) {
      // At most 200 frames, which is 200,000 time units of playback.
      for(int i = 0; game.state == 4 && i < 200; ++i) {
         game.frame();
      }
   }

   /** A shot straight up the table, played out with its rules. */
   static void shootUp(Controller game) {
      // Negative y is up the table.
      game.shoot(0L, -2000L);
      playOut(game);
   }

   /** The cue ball alone up the left edge into pocket 0. */
   static void scratch(Controller game) {
      game.balls[0].place(900L, 3000L);
      shootUp(game);
   }

   /** Leaves only the given object balls on the table; the others are off it. */
   static void only(Controller game, int... numbers) {
      for(int i = 1; i < 16; ++i) {
         game.balls[i].active = false;
         // syncId 0 marks a ball as in pocket 0, and -1 as on the table.
         game.balls[i].syncId = 0;
      }
      for(int i = 0; i < numbers.length; ++i) {
         game.balls[numbers[i]].active = true;
         game.balls[numbers[i]].syncId = -1;
      }
   }

   /** Cue ball at (x, cueY) and the given ball at (x, ballY), for a straight shot up the table. */
   static void line(Controller game, long x, long cueY, int ball, long ballY) {
      game.balls[0].place(x, cueY);
      game.balls[ball].place(x, ballY);
   }
}
