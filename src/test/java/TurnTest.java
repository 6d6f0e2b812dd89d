/*
 * Plays turns through the key handlers as a player would: aiming, spin, power and the shot in nine
 * ball, placing the cue ball in hand after a scratch, and calling a ball and a pocket. Each step
 * is checked by the state number Controller moves to, so press order matters. FIRE in state 1
 * leads to 2, FIRE again to 3, and FIRE after some frames fixes the power and shoots in state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TurnTest {
   @Test
   public void aShotThroughTheKeysPocketsABall() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, true);
      GameDriver.only(game, 1, 9);
      GameDriver.line(game, 900L, 6000L, 1, 3000L);
      // Moves the 9 away from the line of the shot, so only ball 1 is hit.
      game.balls[9].place(10000L, 20000L);

      // held RIGHT turns the aim clockwise a degree a frame, held LEFT back
      game.keyPressed(game.getKeyCode(Canvas.RIGHT));
      GameDriver.frames(game, 5);
      game.keyReleased(game.getKeyCode(Canvas.RIGHT));
      // Five frames of RIGHT take the angle from 0 to -5, which wraps to 355.
      assertEquals(355, game.aimAngle);
      game.keyPressed(game.getKeyCode(Canvas.LEFT));
      GameDriver.frames(game, 5);
      game.keyReleased(game.getKeyCode(Canvas.LEFT));
      assertEquals(0, game.aimAngle);

      GameDriver.press(game, Canvas.FIRE);
      assertEquals(2, game.state);
      // In state 2 the RIGHT presses set the side spin that later carries the cue ball off to the
      // side after the hit.
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.RIGHT);
      assertEquals(2, Controller.transform.x);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(3, game.state);
      // Ten frames in state 3 let the power reach 100 before FIRE fixes it; the cue ball is still
      // at rest.
      GameDriver.frames(game, 10);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(100, Controller.shotPower);
      assertEquals(4, game.state);
      assertEquals(0L, game.balls[0].velX);

      long cueX = game.balls[0].posX;
      long cueY = game.balls[0].posY;
      // A single frame shows the shot under way before playOut runs it to rest.
      GameDriver.frames(game, 1);
      // one frame in, the ball rolls toward the pocket but has not dropped yet
      assertTrue(game.balls[1].active);
      assertTrue(game.balls[0].y < 6000L);
      GameDriver.playOut(game);

      assertFalse(game.balls[1].active);
      assertEquals(0, game.balls[1].pocketId);
      assertEquals(cueX, game.balls[0].x);
      assertEquals(cueY, game.balls[0].y);
      // the side spin sent the cue ball off to the side after the hit
      assertTrue(game.balls[0].active);
      assertTrue(cueX > 900L);
      // a legal pot: the shooter goes on
      assertEquals(0, Controller.currentPlayer);
      assertEquals(1, game.state);
   }

   @Test
   public void ballInHandRefusesAPlaceOnAnotherBall() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, true);
      GameDriver.only(game, 1, 2);
      // The scratch gives player 2 ball in hand, state 5, with the cue ball back at 6016, 16512.
      GameDriver.scratch(game);

      assertEquals(1, Controller.currentPlayer);
      assertEquals(5, game.state);
      assertEquals(6016L, game.balls[0].posX);
      assertEquals(16512L, game.balls[0].posY);
      // Ball 2 sits 512 to the right, close enough that FIRE is refused and the state stays 5.
      game.balls[2].place(6016L + 512L, 16512L);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(5, game.state);
      // Ten LEFT presses move the cue ball 1280, 128 a press, off ball 2, so FIRE now places it.
      for(int i = 0; i < 10; ++i) {
         GameDriver.press(game, Canvas.LEFT);
      }
      assertEquals(6016L - 1280L, game.balls[0].x);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(1, game.state);
   }

   @Test
   public void aCallSetsTheBallAndThePocket() throws Exception {
      Controller game = GameDriver.stopped();
      // Mode 3 opens in state 7 with ball 1 selected for the call.
      GameDriver.newGame(game, 3, true);
      assertEquals(7, game.state);
      assertEquals(1, Controller.selectedBall);
      // With ball 3 off the table, two RIGHT presses go from 1 to 2 and then skip 3 to reach 4.
      game.balls[3].active = false;
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.RIGHT);
      assertEquals(4, Controller.selectedBall);
      // Figure 16 takes the pattern of the selected ball.
      assertEquals(TableRenderer.ballFigures[4].pattern, TableRenderer.ballFigures[16].pattern);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(4, Controller.targetSlot);
      assertEquals(6, game.state);
      // In state 6 LEFT moves the pocket marker, and FIRE sets it as both the target and the home
      // marker and returns to state 1.
      GameDriver.press(game, Canvas.LEFT);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(5, Controller.targetMarker);
      assertEquals(5, Controller.homeMarker);
      assertEquals(1, game.state);
   }
}
