/*
 * Constant AWT colors shared by the print package. HIGHLIGHT fills the header box of printed news
 * pages, and the two accent colors reuse the theme's selection background and text color. The
 * three-argument colors are fully opaque.
 */
package CVS.news.print;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;

public class Colors {

    // navy blue (36,70,110)
    public static final Color NAVY = new Color(36,70,110);

    // ice white (239,247,254)
    public static final Color ICE_WHITE = new Color(239,247,254);

    // sky blue (89,165,216)
    public static final Color SKY_BLUE = new Color(89,165,216);

    // ice blue
    public static final Color LIGHT_ICE = new Color(239,247,254);

    // dark slate color (51, 65, 92)
    public static final Color SLATE = new Color(51, 65, 92);

    // silver gray color
    public static final Color SILVER_GREY = new Color(179, 186, 190);

    // light rose tint
    public static final Color ROSE_TINT = new Color(247,235,236);

    /**
     * Mid grey, the same value on all three channels.
     */
    public static final Color GREY = new Color(100, 100, 100);

    /**
     * Navy with alpha 200 of 255, so it is mostly opaque.
     */
    public static final Color NAVY_TRANSLUCENT = new Color(36,70,110,200);

    /**
     * Alpha 0, so painting with it leaves the background unchanged.
     */
    public static final Color TRANSPARENT = new Color(0,0,0,0);

    /**
     * Silver grey at alpha 120, a little under half opacity.
     */
    public static final Color SILVER_TRANSLUCENT = new Color(179,186,190,120);

    // color of the highlighting
    static final Color HIGHLIGHT = Color.YELLOW;

    /**
     * Holds the ThemeColors.SELECTION_BG reference as it is when this class is initialized.
     */
    public static final Color ACCENT_1 = ThemeColors.SELECTION_BG;

    public static final Color ACCENT_2 = ThemeColors.TEXT_COLOR;

    /**
     * Plain opaque colors with no theme link.
     */
    public static final Color LIGHT_GREY       = new Color(180,180,180);
    public static final Color CORAL            = new Color(255,103,77);
    public static final Color BRIGHT_YELLOW    = new Color(255,236,81);
    public static final Color BRIGHT_BLUE      = new Color(4,120,250);
    public static final Color RED              = new Color(214,40,40);
}
