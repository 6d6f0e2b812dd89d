/*
 * MIDlet entry point: the constructor records the running instance and shows a new Controller, and
 * destroyApp marks the app destroyed, stops sound and shuts the controller down before notifying
 * the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet implements Theme {
   public static MainMidlet instance;
   public static boolean destroyed;

   static {
      destroyed = false;
   }

   public MainMidlet() {
      instance = this;
      Display.getDisplay(this).setCurrent(new Controller());
   }

   public final void startApp() {
   }

   public final void pauseApp() {
      notifyPaused();
   }

   public final void destroyApp(boolean unconditional) {
      destroyed = true;
      SoundPlayer.stopCurrent();
      Controller.instance.shutdown();
      notifyDestroyed();
   }
}
