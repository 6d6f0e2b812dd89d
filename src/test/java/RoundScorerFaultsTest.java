import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoundScorerFaultsTest {
   @Test
   public void calledPyramidScratch() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 14, true);
      // a scratch before any ball was pocketed costs a point
      GameDriver.press(game, Canvas.FIRE);
      GameDriver.press(game, Canvas.FIRE);
      GameDriver.scratch(game);
      assertEquals(-1, Controller.scoreA);

      // player 2, with ball in hand, pockets the last ball as called on a clean shot: a draw
      GameDriver.only(game, 1);
      // FIRE accepts the ball-in-hand spot before the call starts.
      GameDriver.press(game, Canvas.FIRE);
      RulesTest.call(game, 0);
      GameDriver.line(game, 900L, 6000L, 1, 3000L);
      GameDriver.shootUp(game);
      assertTrue(Controller.drawn);
      assertEquals(9, game.messageState);
   }

   @Test
   public void pyramidScratchAfterTheLastBall() throws Exception {
      Controller game = GameDriver.stopped();
      // free pyramid, then pyramid: the cue ball follows ball 1, the last object ball, into
      // pocket 0 after hitting it, which scores the ball and one more
      for(int mode = 8; mode >= 7; --mode) {
         // A new game each pass, so the score of mode 8 does not carry into mode 7.
         GameDriver.newGame(game, mode, true);
         GameDriver.only(game, 1);
         GameDriver.line(game, 900L, 6000L, 1, 3000L);
         Controller.transform.w = -2;
         GameDriver.shootUp(game);
         assertEquals(2, Controller.scoreA);
         // free pyramid with no ball left and neither at 8 is a draw
         assertEquals(mode == 8, Controller.drawn);
      }
   }
}
