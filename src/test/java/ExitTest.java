/*
 * Exits from the menu with the thread running: UP wraps from the first item to Exit, FIRE destroys
 * the app, and then the game thread must end and the settings store must exist.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
   @Test
   public void exitStopsTheGameThreadAndKeepsTheSettings() throws Exception {
      Controller game = GameDriver.start();
      assertTrue(game.thread.isAlive());
      GameDriver.press(game, Canvas.UP);
      GameDriver.press(game, Canvas.FIRE);
      game.thread.join(2000L);
      assertFalse(game.thread.isAlive());
      assertTrue(MainMidlet.destroyed);
      assertTrue(MathUtil.recordStoreExists("settings"));
   }
}
