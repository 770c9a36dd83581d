package CVS.orderentry.watermark;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;

/**
 * Scaling of sizes according to font
 */
public class UiScale {

    /**
     * Scales font size to default plain font
     */
    public static int scaleFontSize(int size){
        // With a default font of 14, a size of 140 becomes 163.
        return scaleToFont(size, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    /**
     * Scales dimension size
     */
    public static int scaleDimension(int size){
        return scaleToFont(size, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    /**
     * Changes size to correspond font's size
     */
    private static int scaleToFont(int size, final Font font) {
        // Sizes are scaled linearly against a 12-point font and rounded. A 12-point font returns
        // the size unchanged.
        final int fontSize = font.getSize();
        final int standardFontSize = 12;
        return fontSize == standardFontSize ? size : Math.round((float)(size * fontSize)/standardFontSize);
    }
}
