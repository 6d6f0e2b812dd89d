import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {
   /** Ball straight up the left edge into pocket 0; the cue ball stops where it hits it. */
   private static void potInPocketZero(Controller game, int ball) {
      GameDriver.line(game, 900L, 6000L, ball, 3000L);
      GameDriver.shootUp(game);
   }

   @Test
   public void nineBall() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, true);
      // a legal hit that pockets nothing passes the turn
      game.balls[0].place(6016L, 16512L);
      GameDriver.shootUp(game);
      assertEquals(1, Controller.currentPlayer);
      assertEquals(2, game.messageState);
      assertEquals(0, Controller.foulsB);

      // the 9 pocketed on a legal hit wins
      GameDriver.only(game, 9);
      potInPocketZero(game, 9);
      assertTrue(Controller.gameOverB);
      assertEquals(8, game.state);
      assertEquals(7, game.messageState);
      assertEquals("Player 2 wins", game.message());
      // FIRE on the end message takes messageState back to 0.
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(0, game.messageState);
   }

   @Test
   public void threeFoulsInARowEndNineBall() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, true);
      GameDriver.scratch(game);
      assertEquals(1, Controller.foulsA);
      assertEquals(1, game.messageState);
      assertEquals(1, Controller.currentPlayer);
      assertEquals(5, game.state);

      // Back to player A with two fouls, so the next scratch is the third in a row.
      Controller.currentPlayer = 0;
      Controller.foulsA = 2;
      GameDriver.scratch(game);
      assertTrue(Controller.gameOverB);
      assertEquals(7, game.messageState);
   }

   @Test
   public void eightBall() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 11, true);
      // the first pocketed ball, a solid, gives the shooter the solids
      potInPocketZero(game, 3);
      assertEquals(125, game.player1Group);
      assertEquals(126, game.player2Group);
      assertEquals(0, Controller.currentPlayer);
      assertEquals(1, game.state);

      // a shot that hits no ball is a foul for the solids as for the stripes
      game.balls[0].place(6016L, 16512L);
      // Straight to the side from the cue spot, away from the rack, so no ball is hit.
      game.shoot(-300L, 0L);
      GameDriver.playOut(game);
      assertEquals(1, Controller.foulsA);
      assertEquals(1, game.messageState);
      assertEquals(1, Controller.currentPlayer);

      // the 8 pocketed before the group is cleared loses
      Controller.currentPlayer = 0;
      potInPocketZero(game, 8);
      assertTrue(Controller.gameOverB);
      assertFalse(Controller.gameOverA);
      assertEquals(7, game.messageState);
   }

   @Test
   public void calledShotScoresOnlyInTheCalledPocket() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 4, true);
      call(game, 0);
      potInPocketZero(game, 1);
      assertEquals(1, Controller.scoreA);
      assertEquals(0, Controller.currentPlayer);

      // Pocket 3 called but ball 2 goes into pocket 0: no point, and the turn passes.
      call(game, 3);
      potInPocketZero(game, 2);
      assertEquals(1, Controller.scoreA);
      assertEquals(1, Controller.currentPlayer);
   }

   /** Calls the first ball on the table and the given pocket, through the keys. */
   static void call(Controller game, int pocket) {
      GameDriver.press(game, Canvas.FIRE);
      // RIGHT must cycle through every pocket, or this loop never ends.
      while (Controller.selectedPocket != pocket) {
         GameDriver.press(game, Canvas.RIGHT);
      }
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(1, game.state);
   }

   @Test
   public void practiceEndsWithTheTableCleared() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 1, false);
      // Only ball 4 is left, so potting it clears the table.
      GameDriver.only(game, 4);
      potInPocketZero(game, 4);
      assertEquals(8, game.state);
      assertEquals(10, game.messageState);
   }

   @Test
   public void onePocketCountsByPocket() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 15, true);
      potInPocketZero(game, 1);
      assertEquals(1, Controller.scoreA);
      assertEquals(0, Controller.currentPlayer);

      // pocket 3 counts for the other player, and the shooter's turn ends
      GameDriver.line(game, 11100L, 6000L, 2, 3000L);
      GameDriver.shootUp(game);
      assertEquals(1, Controller.scoreA);
      assertEquals(1, Controller.scoreB);
      assertEquals(1, Controller.currentPlayer);
   }

   @Test
   public void anEmptyTableIsRackedAgain() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 2, true);
      GameDriver.only(game, 5);
      potInPocketZero(game, 5);
      for(int i = 1; i < 16; ++i) {
         assertTrue(game.balls[i].active);
      }
      // The new rack leaves the cue ball's spot free of other balls.
      assertFalse(game.touchesBall(game.balls[0].posX, game.balls[0].posY, 0));
   }
}
