import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Balls that the rules put back on the table, and the racks they call for. */
public class RespotTest {
   /**
    * The foot spot (6016, 5856) is where the apex ball 1 stands in a fresh rack (see StartTest);
    * both the posX/posY and the x/y pair must be there.
    */
   private static void assertOnFootSpot(MotionTracker ball) {
      assertTrue(ball.active);
      assertEquals(-1, ball.syncId);
      assertEquals(-1, ball.pocketId);
      assertEquals(6016L, ball.posX);
      assertEquals(5856L, ball.posY);
      assertEquals(6016L, ball.x);
      assertEquals(5856L, ball.y);
   }

   @Test
   public void ballsTheRulesPutBackStandOnTheFootSpot() throws Exception {
      Controller game = GameDriver.stopped();
      // nine ball: the 1 is on the table, but the 9 is hit first and goes into pocket 0
      GameDriver.newGame(game, 0, true);
      GameDriver.only(game, 1, 9);
      game.balls[1].place(3000L, 16000L);
      GameDriver.line(game, 900L, 6000L, 9, 3000L);
      GameDriver.shootUp(game);
      assertEquals(1, game.messageState);
      assertEquals(1, Controller.currentPlayer);
      assertOnFootSpot(game.balls[9]);

      // one pocket: a ball in side pocket 1 counts for nobody; the 6 stays, so no new rack
      GameDriver.newGame(game, 15, true);
      GameDriver.only(game, 5, 6);
      game.balls[5].place(3000L, 11072L);
      game.balls[0].place(6000L, 11072L);
      game.shoot(-2000L, 0L);
      GameDriver.playOut(game);
      assertEquals(0, Controller.scoreA);
      assertOnFootSpot(game.balls[5]);
   }

   @Test
   public void straightPoolRacksFourteenThenFifteen() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 4, true);
      GameDriver.only(game, 1, 2);
      RulesTest.call(game, 0);
      GameDriver.line(game, 900L, 6000L, 1, 3000L);
      MotionTracker left = game.balls[2];
      GameDriver.shootUp(game);
      assertEquals(1, Controller.scoreA);
      // The one ball left moves into slot 1 before the new rack fills the rest.
      assertSame(left, game.balls[1]);
      assertEquals(7, game.state);
      // fourteen fresh balls, no two slots sharing one, each number shown once
      boolean[] shown = new boolean[16];
      for(int i = 1; i < 16; ++i) {
         assertTrue(game.balls[i].active);
         assertFalse(shown[game.balls[i].number]);
         shown[game.balls[i].number] = true;
         // j starts at 0, so no slot may share its object with the cue ball either.
         for(int j = 0; j < i; ++j) {
            assertNotSame(game.balls[j], game.balls[i]);
         }
      }

      // a third scratch in a row costs 16 and racks all fifteen
      GameDriver.only(game, 3);
      MotionTracker three = game.balls[3];
      // Two fouls already, so this scratch is the third.
      Controller.foulsA = 2;
      GameDriver.scratch(game);
      // The 1 point from before minus 16 gives -15.
      assertEquals(-15, Controller.scoreA);
      assertNotSame(three, game.balls[3]);
      for(int i = 1; i < 16; ++i) {
         assertTrue(game.balls[i].active);
      }
      assertEquals(5, game.state);
   }
}
