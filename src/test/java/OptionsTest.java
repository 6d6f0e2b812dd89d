/*
 * Drives Controller through GameDriver to check its options. Values chosen in the menu and by play
 * keys, saved when a new game begins, must come back in a fresh Controller. The slow-table flag
 * must shorten a roll, and number keys must switch the camera mode, the free camera and sound.
 * Several settings are static fields of Controller and SoundPlayer, so each test sets the ones it
 * depends on before acting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
   @Test
   public void settingsWrittenByOneStartAreReadByTheNext() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.menu(game);
      // Known starting values, so the final asserts can tell that the menu presses below changed
      // cloth, the slow table and sound.
      game.cloth = 0;
      Controller.slowTable = false;
      SoundPlayer.enabled = true;
      // Walks down the menu and presses RIGHT on three items; the asserts at the end expect cloth
      // 1, slow table on and sound off from these presses, and FIRE then starts play in state 1.
      GameDriver.press(game, Canvas.DOWN);
      GameDriver.press(game, Canvas.DOWN);
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.DOWN);
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.DOWN);
      GameDriver.press(game, Canvas.RIGHT);
      GameDriver.press(game, Canvas.DOWN);
      GameDriver.press(game, Canvas.FIRE);
      assertEquals(1, game.state);
      // The final asserts expect keys 7 and 9 to turn on showSymbols and simpleMode; key 0 then
      // leads to state 8, the state StartTest sees with the menu up.
      GameDriver.key(game, Canvas.KEY_NUM7);
      GameDriver.key(game, Canvas.KEY_NUM9);
      GameDriver.key(game, Canvas.KEY_NUM0);
      assertEquals(8, game.state);
      // a new game writes them
      GameDriver.newGame(game, 0, true);

      // Puts the statics back opposite to what was saved, so the asserts pass only if the new
      // Controller reads the stored values; shutdown stops it right after.
      Controller.slowTable = false;
      Controller.showSymbols = false;
      Controller.simpleMode = false;
      SoundPlayer.enabled = true;
      Controller next = new Controller();
      next.shutdown();
      assertEquals(1, next.cloth);
      assertTrue(Controller.slowTable);
      assertFalse(SoundPlayer.enabled);
      assertTrue(Controller.showSymbols);
      assertTrue(Controller.simpleMode);
   }

   @Test
   public void theSameShotRollsAShorterWayOnASlowTable() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 1, false);
      // stops[0] holds the normal table's result and stops[1] the slow table's.
      long[] stops = new long[2];
      for(int slow = 0; slow < 2; ++slow) {
         Controller.slowTable = slow == 1;
         // Both passes use the same start and shot, up the table toward smaller y, so a larger
         // final posY means the ball stopped sooner.
         game.balls[0].place(900L, 20000L);
         game.shoot(0L, -300L);
         GameDriver.playOut(game);
         stops[slow] = game.balls[0].posY;
      }
      assertTrue(stops[1] > stops[0]);
      // On the normal table the ball still stops short of y 640.
      assertTrue(stops[0] > 640L);
   }

   @Test
   public void playKeysSetTheViews() throws Exception {
      Controller game = GameDriver.stopped();
      GameDriver.newGame(game, 0, true);
      GameDriver.key(game, Canvas.KEY_NUM1);
      assertEquals(1, Controller.table.cameraMode);
      GameDriver.key(game, Canvas.KEY_NUM3);
      assertTrue(Controller.freeCamera);
      // with the free camera on, the arrows turn it and not the aim
      game.keyPressed(game.getKeyCode(Canvas.LEFT));
      GameDriver.frames(game, 3);
      game.keyReleased(game.getKeyCode(Canvas.LEFT));
      assertEquals(-5, Controller.table.yawOffset);
      assertEquals(0, game.aimAngle);
      GameDriver.key(game, Canvas.KEY_NUM3);
      GameDriver.key(game, Canvas.KEY_STAR);
      assertFalse(SoundPlayer.enabled);
   }
}
