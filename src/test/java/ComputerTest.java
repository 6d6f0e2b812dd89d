/*
 * Drives the computer's turn with the game thread stopped, so each frame is stepped by hand: once
 * a human shot passes the turn in nine ball, the computer must take its choices from AiAimer, aim
 * its cue along the shot, wait and shoot; in One pocket it must play for pocket 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerTest {
   @Test
   public void theComputerShootsWhenTheTurnPasses() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, false);
      GameDriver.shootUp(game);
      assertEquals(1, Controller.currentPlayer);
      assertEquals(-1, game.state);
      assertEquals(AiAimer.chosenBall, Controller.selectedBall);
      assertEquals(AiAimer.targetPocket, Controller.selectedPocket);
      // the renderer's cue follows the shot: aimX along its y, aimY along its x
      assertTrue(game.aimX * AiAimer.shotVelY >= 0L && game.aimY * AiAimer.shotVelX >= 0L);

      // Two waits of 25 frames: -1 to 10, then 10 to the shot.
      GameDriver.frames(game, 25);
      assertEquals(10, game.state);
      GameDriver.frames(game, 25);
      assertEquals(4, game.state);
      GameDriver.playOut(game);
      assertTrue(game.state == 8 || game.state == 1 || game.state == 5 || game.state == -1);
   }

   @Test
   public void inOnePocketItPlaysForPocketThree() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 15, false);
      GameDriver.shootUp(game);
      assertEquals(-1, game.state);
      assertEquals(3, Controller.selectedPocket);
   }
}
