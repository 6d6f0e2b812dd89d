/*
 * Interface constants are computed by static methods in declaration order when the interface is
 * first initialized. Implementing classes such as MainMidlet can use smallFont and largeFont
 * unqualified.
 */
import javax.microedition.lcdui.Font;

public interface Theme {
   Font smallFont = initSmallFont();
   Font largeFont = initLargeFont();
   boolean initialized = init();

   /**
    * Returns the proportional face, bold, at medium size (style 1, size 0).
    */
   static Font initSmallFont() {
      Font.getFont(64, 1, 16);
      Font.getFont(64, 1, 8);
      Font.getFont(64, 1, 8);
      return Font.getFont(64, 1, 0);
   }

   /**
    * Returns the proportional face, plain, at small size (style 0, size 8).
    */
   static Font initLargeFont() {
      Font.getFont(64, 1, 8);
      Font.getFont(64, 1, 0);
      Font.getFont(64, 1, 8);
      Font.getFont(64, 0, 8);
      Font.getFont(64, 1, 8);
      Font.getFont(64, 0, 8);
      Font.getFont(64, 1, 0);
      return Font.getFont(64, 0, 8);
   }

   static boolean init() {
      Font.getFont(64, 1, 8);
      Font.getFont(64, 1, 8);
      int[] palette = new int[]{14861056, 10424673, 2826198, 14614528, 6908265, 6408258, 8400400, 2827300, 15724527, 14861056, 14614528, 6908265, 6408258, 8400400, 10424673, 2826198};
      int[] flags = new int[]{0};
      int[][] palettes = new int[][]{{9605778, 3881787, 11358208, 65280, 6771278, 16711680, 255, 12124335, 15774464}, {9605778, 3881787, 11358208, 65280, 6771278, 16711680, 255, 12124335, 15774464}};
      return true;
   }
}
