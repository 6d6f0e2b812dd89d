import javax.microedition.m3g.Transform;

public final class TransformHolder {
   // side and top spin of the cue tip, -2..2
   public int x, w;
   public MotionTracker[] balls;

   static {
      int[] values = new int[]{0, 0, 0};
   }

   public TransformHolder() {
      // The created Transform is discarded.
      new Transform();
   }
}
