/**
 * Plain holder of five long time fields and a ready flag that starts false.
 */
public final class Stats {
   public long timeA;
   public long timeB;
   public long timeC;
   public long timeD;
   public long timeE;
   public boolean ready = false;
}
