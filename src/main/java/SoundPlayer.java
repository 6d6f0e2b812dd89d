/*
 * Holds up to five realized MIDI players, loaded from 0.mid to 4.mid, and plays one at a time.
 * loadAll must run first. Before starting a new player, play stops the last one started and
 * rewinds it. Clearing enabled makes play do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   private static final Player[] players = new Player[5];
   private static int currentIndex = -1;
   public static boolean enabled = true;

   static {
      int[] values = new int[]{0, 0, 0, 250, 0};
   }

   public static final void loadAll() {
      for(int index = 0; index < 5; ++index) {
         try {
            InputStream stream = MainMidlet.instance.getClass().getResourceAsStream(index + ".mid");
            players[index] = Manager.createPlayer(stream, "audio/midi");
            players[index].realize();
            VolumeControl volume = (VolumeControl)((Controllable)players[index]).getControl("VolumeControl");
            if (volume != null) {
               volume.setLevel(100);
            }
         } catch (Exception e) {
            // A failed load leaves a null slot. play catches the resulting exception, so that
            // sound stays silent.
            players[index] = null;
         }
      }

      System.gc();
   }

   public static final void play(int index) {
      if (index >= 0) {
         if (enabled) {
            stopCurrent();

            try {
               players[index].start();
            } catch (Exception e) {
               ;
            }

            currentIndex = index;
         }
      }
   }

   public static final void stopCurrent() {
      try {
         // Before the first play currentIndex is -1, and the out-of-bounds exception is caught
         // below.
         players[currentIndex].stop();
         players[currentIndex].setMediaTime(0L);
      } catch (Exception e) {
         ;
      }
   }
}
