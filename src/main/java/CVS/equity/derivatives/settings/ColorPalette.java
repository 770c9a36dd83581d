package CVS.equity.derivatives.settings;

import CVS.collections.ObjectList;
import CVS.util.ColorUtil;
import CVS.util.RandomSource2;

import java.awt.Color;

/**
 * Fixed list of 18 default colors; indices past the end grow the shared list with random colors
 * that are kept for later calls.
 */
public class ColorPalette
{
   private static ObjectList colors = new ObjectList(18);
   static {
      // Default colors
      colors.add( new Color( 239, 108,   0 )); // Orange 800
      colors.add( new Color( 198,  40,  40 )); // Red    800
      colors.add( new Color(  46, 125,  50 )); // Green  800
      colors.add( new Color( 173,  20,  87 )); // Pink   800
      colors.add( new Color( 216,  67,  21 )); // Deep Orange 800
      
      colors.add( new Color(   0, 131, 143 )); // Cyan   800
      colors.add( new Color( 106,  27, 154 )); // Purple 800
      colors.add( new Color(  21, 101, 192 )); // Blue   800
      colors.add( new Color(   0, 105,  92 )); // Teal   800
      colors.add( new Color(  69,  39, 160 )); // Deep Purple 800
      
      colors.add( new Color(  40,  53, 147 )); // Indigo 800
      colors.add( new Color(  85, 139,  47 )); // Light green 800
      colors.add( new Color( 249, 168,  37 )); // Yellow 800
      colors.add( new Color(  66,  66,  66 )); // Grey 800
      colors.add( new Color( 158, 157,  36 )); // Lime 800

      colors.add( new Color(  78,  52,  46 )); // Brown 800
      colors.add( new Color(  55,  71,  79 )); // Blue Grey 800
      colors.add( new Color( 255, 143,   0 )); // Amber 800
   }

   public static Color getColor( int idx )
   {
      // Only one color is appended per call, so the list grows by one index at a time.
      if( idx > colors.size() - 1 ) {
         pickNewColor( colors );
      }

      return (Color)colors.get( idx );
   }

   private static Color pickNewColor( ObjectList colors )
   {
       Color color;
       // No retry limit: this loops until a color passes both the validity check and the distance
       // check.
       do {
          color = randomColor();
       } while( !ColorUtil.isDark( color ) || isTooClose( color, colors ) );

       ColorPalette.colors.add( color );
       return color;
   }

   private static Color randomColor()
   {
       RandomSource2 rs = RandomSource2.getInstance();
       // nextFloat values lie in [0, 1), which is the range the float Color constructor takes.
       float r = rs.nextFloat();
       float g = rs.nextFloat();
       float b = rs.nextFloat();
       return new Color( r, g, b );
   }

   /**
    * Compares against the first palette color and the most recent colors (up to ten). The loop
    * stops at i > 0 because index 0 is already covered by the first check. 100 is the distance
    * threshold.
    */
   private static boolean isTooClose( Color color, ObjectList colors )
   {
       // First check against the first color
       if( colorDistance( color, (Color)ColorPalette.colors.first() ) < 100 ) {
           return true;
       }

       // Check if the new color is too close to the last 10 colors
       for( int i = colors.size() - 1; i > 0 && i > colors.size() - 11; --i ) {
           if( colorDistance( color, (Color)colors.get( i ) ) < 100 ) {
               return true;
           }
       }

       return false;
   }

   private static double colorDistance( Color c1, Color c2 )
   {
       // Identical colors return 0 at once, skipping the weighted calculation.
       if( c1.equals( c2 ) ) {
           return 0d;
       }

       // Weighted RGB distance, with the red and blue weights depending
       // on the mean red level of both colors
       double rmean = ( c1.getRed() + c2.getRed() ) / 2;
       int r = c1.getRed() -  c2.getRed();
       int g = c1.getGreen() - c2.getGreen();
       int b = c1.getBlue() - c2.getBlue();
       return Math.sqrt( ( 2d + rmean / 256d ) * r * r + 4d * g * g + ( 2 + ( 255d - rmean ) / 256d ) * b * b );
   }
}
