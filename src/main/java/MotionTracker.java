/**
 * One ball: its physics state for ShotPlanner, the shown position, and the samples of the last
 * shot, from which the shot is replayed frame by frame.
 */
public final class MotionTracker {
   // Samples one ball keeps of a shot; nearFull is raised when RESERVE places are left.
   private static final int CAPACITY = 64;
   /**
    * With 64 places, nearFull is raised at 56 samples.
    */
   private static final int RESERVE = 8;

   public long posX;
   public long posY;
   public long velX;
   public long velY;
   // shown position
   public long x;
   public long y;
   public boolean active = true;
   public boolean paused;
   public boolean frozen;
   public boolean nearFull;
   // touched a cushion during the shot
   public boolean banked;
   public boolean striped;
   // -1 while on the table, else the pocket it went into
   public int syncId = -1;
   public int lastContact = -1;
   public int sampleCount;
   public int number;
   public int pocketId = -1;
   // moment of the shot at which the ball dropped, -1 while it has not
   public long dropTime = -1L;

   // The samples do not include the shot's start, so it is kept here.
   private long startX;
   private long startY;
   private final long[] sampleTime = new long[CAPACITY];
   private final long[] sampleX = new long[CAPACITY];
   private final long[] sampleY = new long[CAPACITY];

   public final void place(long px, long py) {
      posX = px;
      posY = py;
      x = px;
      y = py;
   }

   /**
    * Remembers where the ball stands before ShotPlanner moves it.
    */
   public final void beginShot() {
      startX = posX;
      startY = posY;
      sampleCount = 0;
      nearFull = false;
      dropTime = -1L;
   }

   /**
    * Records the position at the given time. The last place is kept for the shot's closing sample.
    */
   public final void addSample(long time, boolean last) {
      // Ordinary samples stop at 63, so the last place is always free for the closing one. Samples
      // past that are dropped.
      if (sampleCount < CAPACITY - 1 || last && sampleCount < CAPACITY) {
         sampleTime[sampleCount] = time;
         sampleX[sampleCount] = posX;
         sampleY[sampleCount] = posY;
         ++sampleCount;
      }

      nearFull = sampleCount >= CAPACITY - RESERVE;
      // dropTime is the time of the first sample after the ball got a pocket.
      if (syncId != -1 && dropTime < 0L) {
         dropTime = time;
      }
   }

   /**
    * Sets the shown position to where the ball was at the given moment of the shot, on straight
    * lines between the samples.
    */
   public final void replay(long time) {
      long fromTime = 0L;
      long fromX = startX;
      long fromY = startY;

      // A start at (0, 0) and a first sample of (1000, 2000) at time 2000 give (250, 500) at time
      // 500. Past the last sample the ball stays where that sample put it.
      for(int i = 0; i < sampleCount; ++i) {
         if (sampleTime[i] >= time) {
            long span = sampleTime[i] - fromTime;
            // Two samples at the same time: jump to the later place instead of dividing by zero.
            if (span <= 0L) {
               x = sampleX[i];
               y = sampleY[i];
            } else {
               x = fromX + (sampleX[i] - fromX) * (time - fromTime) / span;
               y = fromY + (sampleY[i] - fromY) * (time - fromTime) / span;
            }
            return;
         }

         fromTime = sampleTime[i];
         fromX = sampleX[i];
         fromY = sampleY[i];
      }

      x = fromX;
      y = fromY;
   }
}
