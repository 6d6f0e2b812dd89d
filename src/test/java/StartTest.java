/*
 * Starts the game with its thread running and checks the first menu frame draws something white.
 * It then picks the fifth item below the first and checks the racked table: the cue ball spot, the
 * rack places, the numbering and the ball array the renderer and transform share. A frame of that
 * table must print nothing to System.err and show more white than 16 ball dots would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
   @Test
   public void startShowsTheMenuAndStartRacksTheTable() throws Exception {
      Controller game = GameDriver.start();
      assertTrue(game.thread.isAlive());
      assertEquals(8, game.state);
      assertEquals(0, game.messageState);
      assertTrue(countWhite(game) > 0);

      for(int item = 0; item < 5; ++item) {
         GameDriver.press(game, Canvas.DOWN);
      }
      GameDriver.press(game, Canvas.FIRE);

      assertEquals(1, game.state);
      // Same array object, not a copy, so balls replaced in its slots are seen by the renderer and
      // transform too.
      assertSame(game.balls, Controller.table.ballEffect);
      assertSame(game.balls, Controller.transform.balls);
      assertEquals(6016L, game.balls[0].posX);
      assertEquals(16512L, game.balls[0].posY);
      // apex, the 8 in the middle of the third row, and the last corner of the fifth
      assertPlace(game.balls[1], 6016L, 5856L);
      // Rows are 1117 apart in y and balls 645 apart in x per row step: ball 15 lands at 6016 +
      // 2580 = 8596, 5856 - 4468 = 1388.
      assertPlace(game.balls[8], 6016L, 5856L - 2 * 1117L);
      assertPlace(game.balls[15], 6016L + 4 * 645L, 5856L - 4 * 1117L);
      for(int i = 0; i < 16; ++i) {
         assertTrue(game.balls[i].active);
         assertEquals(i, game.balls[i].number);
      }

      // a frame of the racked table: the renderer reports no exception and draws the dots
      PrintStream err = System.err;
      // Captures System.err so any stack trace printed while painting fails the empty-string
      // assert.
      ByteArrayOutputStream errors = new ByteArrayOutputStream();
      System.setErr(new PrintStream(errors));
      int white;
      try {
         white = countWhite(game);
      } finally {
         System.setErr(err);
      }
      assertEquals("", errors.toString());
      // The Graphics3D stub draws each figure as a 4 by 4 white square, 16 pixels, so a frame of
      // 16 balls must exceed 16 * 16 white pixels.
      assertTrue(white > 16 * 16);
   }

   private static void assertPlace(MotionTracker ball, long x, long y) {
      assertEquals(x, ball.posX);
      assertEquals(y, ball.posY);
   }

   private static int countWhite(Controller game) {
      // 176 by 220 is the screen size countWhite paints and reads back.
      Image image = Image.createImage(176, 220);
      // Paints while holding the game's monitor, since the started thread is alive.
      synchronized (game) {
         game.paint(image.getGraphics());
      }
      int[] pixels = new int[176 * 220];
      image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
      int white = 0;
      for(int i = 0; i < pixels.length; ++i) {
         // Masks off alpha so only the colour decides white.
         if ((pixels[i] & 0xffffff) == 0xffffff) {
            ++white;
         }
      }
      return white;
   }
}
