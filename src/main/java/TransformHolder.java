import javax.microedition.m3g.Transform;

public final class TransformHolder {
   static {
      int[] values = new int[]{0, 0, 0};
   }

   public TransformHolder() {
      // The created Transform is discarded.
      new Transform();
   }
}
