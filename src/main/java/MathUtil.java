/*
 * Static helpers for wrap-around modulo, integer square root, fixed-point sine with angles scaled
 * by 1000000, record store lookup and deletion, bounded random numbers and resource reading.
 * sinFixed relies on modLong to reduce its angle. openResourceStream needs MainMidlet.instance to
 * be set first.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MathUtil {
   private static Random random = new Random(System.currentTimeMillis());

   public static final void setClipRect(Graphics g, int[] rect) {
      g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
   }

   /**
    * For a positive divisor the result always lies in 0..divisor-1, unlike %. For example, mod(-7,
    * 3) gives 3 - 7 % 3 = 2, while mod(-6, 3) gives 3, which is reset to 0.
    */
   public static final int mod(int value, int divisor) {
      int result;
      if (value >= 0) {
         result = value % divisor;
      } else {
         result = divisor - -value % divisor;
         if (result == divisor) {
            result = 0;
         }
      }

      return result;
   }

   private static long modLong(long value, long divisor) {
      long result;
      if (value >= 0L) {
         result = value % divisor;
      } else {
         result = divisor - -value % divisor;
         if (result == divisor) {
            result = 0L;
         }
      }

      return result;
   }

   public static final long sqrtScaled(long value) {
      // The starting guess is value / 1000000, plus 1 so that values below 1000000 iterate too.
      return sqrtWithGuess(value, value / 1000000L + 1L);
   }

   // Newton iteration until successive guesses differ by less than 2
   private static long sqrtWithGuess(long value, long guess) {
      // The guard stops the loop at a zero guess, which avoids dividing by zero, so value 0 ends
      // after one step. For 1000000 the guess 2 steps to 250001 and then down to 1000.
      while (guess > 0L) {
         long next = (guess + value / guess) / 2L;
         long delta = Math.abs(next - guess);
         guess = next;
         if (delta < 2L) {
            break;
         }
      }

      return guess;
   }

   // Angles are fixed point with a scale of 1000000
   public static final long degreesToRadians(int degrees) {
      // Adding 179 before dividing by 180 rounds any positive remainder up. For 90 degrees this
      // gives 282743459 / 180 = 1570796, which is π/2 scaled.
      return ((long)degrees * 3141592L + 179L) / 180L;
   }

   public static final int abs(int value) {
      return value < 0 ? -value : value;
   }

   // Sine of a fixed-point angle (scale 1000000) multiplied by the given factor, via Taylor series
   public static final long sinFixed(long angle, long factor) {
      // 6283184 is 2π scaled. Angles above π lie in the lower half of the circle, so their result
      // is negated afterwards.
      long x = modLong(angle, 6283184L);
      boolean negate = x > 3141592L;
      // Folds x into 0..π/2 by sine symmetry, so the series works on a small argument.
      if (x >= 4712388L) {
         x = 6283184L - x;
      } else if (x >= 3141592L) {
         x -= 3141592L;
      } else if (x >= 1570796L) {
         x = 3141592L - x;
      }

      // Each pass multiplies the previous term by -x²/(n(n+1)), giving x³/3!, x⁵/5! and so on.
      // Dividing by 10^12 removes the two extra scale factors of x², and the loop ends once a term
      // truncates to zero.
      long negSquare = -x * x;
      long term = x;
      long sum = x;

      for(int n = 2; term != 0L; n += 2) {
         term = negSquare * term / (n * (n + 1)) / 1000000000000L;
         sum += term;
      }

      // Rounds the magnitude up by adding 999999 before dropping the 10^6 scale, then applies the
      // sign, so sin(3π/2) is exactly -sin(π/2): with factor 50, 51 and -51.
      long result = (sum * factor + 999999L) / 1000000L;
      return negate ? -result : result;
   }

   /**
    * Returns false when the list is null, the name is absent or listing throws.
    */
   public static final boolean recordStoreExists(String name) {
      boolean found = false;

      try {
         String[] names = RecordStore.listRecordStores();
         if (names != null) {
            for(int i = 0; i < names.length; ++i) {
               String storeName = names[i];
               if (storeName.equals(name)) {
                  found = true;
                  break;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return found;
   }

   public static void deleteRecordStoreIfExists(String name) {
      try {
         if (recordStoreExists(name)) {
            RecordStore.deleteRecordStore(name);
         }

      } catch (RecordStoreException e) {
      }
   }

   /**
    * Masking off the sign bit keeps the value non-negative, so max 5 yields 0..5. A negative max
    * returns 0.
    */
   public static int randomUpTo(int max) {
      return max < 0 ? 0 : (random.nextInt() & Integer.MAX_VALUE) % (max + 1);
   }

   public static final DataInputStream openResourceStream(String path) {
      return new DataInputStream(MainMidlet.instance.getClass().getResourceAsStream(path));
   }

   public static final byte[] readBytes(DataInputStream stream, int count) throws Exception {
      byte[] bytes = new byte[count];
      stream.readFully(bytes);
      return bytes;
   }

   /**
    * Each value takes two bytes, big-endian.
    */
   public static final short[] readShorts(DataInputStream stream, int count) throws Exception {
      short[] values = new short[count];

      for(int i = 0; i < count; ++i) {
         values[i] = stream.readShort();
      }

      return values;
   }
}
