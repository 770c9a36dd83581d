package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * Centralized theme colors.
 */
public class ThemeColors {
    // UI element general colors
    public static final Color HEADER_BG = new Color(52, 63, 75);
    public static final Color SELECTION_BG = new Color(228, 241, 253);
    public static final Color TEXT_COLOR = Color.BLACK;
    public static final Color LIGHT_GRAY_BG = new Color(245, 245, 245);
    public static final Color HOVER_BG = new Color(235, 235, 235);
    public static final Color SELECTED_BG = SELECTION_BG;
    public static final Color ACTIVE_BG = SELECTION_BG;
    public static final Color BORDER_GRAY = new Color(166, 166, 166);

    // Text colors for different contexts
    public static final Color ON_DARK_TEXT = Color.WHITE;
    public static final Color ERROR_RED = new Color(206, 5, 15);
    public static final Color ON_ERROR_TEXT = Color.WHITE;
    public static final Color INFO_BLUE = new Color(0, 50, 154);
    public static final Color ON_INFO_TEXT = Color.WHITE;
    public static final Color SUCCESS_GREEN = new Color(22, 132, 35);
    public static final Color ON_SUCCESS_TEXT = Color.WHITE;
    public static final Color ALARM_RED = Color.RED;
    public static final Color ON_ALARM_TEXT = Color.WHITE;
    public static final Color OK_GREEN = new Color(22, 133, 22);
    public static final Color DARK_RED = new Color(165,0,0);
    public static final Color STEEL_BLUE = new Color(76, 113, 157);
    public static final Color ON_STEEL_TEXT = Color.WHITE;
    public static final Color SOFT_RED = new Color(224, 78, 78);
    public static final Color ON_SOFT_RED_TEXT = Color.WHITE;
    public static final Color MEDIUM_GREEN = new Color(56, 142, 56);
    public static final Color ON_MEDIUM_GREEN_TEXT = Color.WHITE;

    // Foreground colors
    public static final Color FOREGROUND_BLACK = Color.BLACK;
    public static final Color ON_ACCENT_TEXT = Color.WHITE;
    public static final Color DISABLED_GRAY = Color.GRAY;
    public static final Color SEPARATOR_GRAY = new Color(204, 204, 204);

    private ThemeColors() {
        // This is a utility class with only static members
        super();
    }

    /**
     * Compute a color for the grid lines adapted to the given background color
     * @param bg background color
     * @return new color for the grid, taken from the bg
     */
    public static Color computeGridColor(Color bg) {
        // If anything fails, the grid color falls back to the unchanged background.
        Color res = bg;

        try {
            Color c = ColorUtils.adjustForContrast(bg);

            // A light background whose dimmed color is still light is dimmed a second time, e.g.
            // white 255 gives 242, then 229.
            if (!ColorUtils.isDark(bg) && !ColorUtils.isDark(c))
                res = ColorUtils.adjustForContrast(c);
            else
                res = c;
        } catch (Throwable t) {
            ErrorReporter.report(t, ThemeColors.class, "Look - compute grid color for "+bg);
        }

        return res;
    }

    /**
     * Try to select the grid color against a given table background color
     * @param tableBg table background color
     * @param bg base color from which the grid color is derived
     * @return new color for the grid, taken as close from the bg as possible
     */
    public static Color computeGridColorAgainst(Color bg, Color tableBg) {
        // If the computation fails, the error is reported and bg is returned unchanged.
        Color res = bg;

        try {
            Color c = ColorUtils.adjustForContrast(bg);

            // A null bg throws here, which is caught and reported.
            if (bg.equals(tableBg)) {
                // if bg don't need adjusting, then the source background is important
                if (!ColorUtils.isDark(bg) && !ColorUtils.isDark(c))
                    res = ColorUtils.adjustForContrast(c);
                else
                    res = c;
            } else if (areColorsClose(c, tableBg)) {
                // if the adjusted difference is not enough, then swap background and grid color
                Color c2 = ColorUtils.adjustForContrast(tableBg);

                // When each color's adjusted version still sits close to the other color,
                // lightening is the last resort. A dark bg lightens the table background instead
                // of itself.
                if (areColorsClose(c2, bg))
                    if (ColorUtils.isDark(bg))
                        res = ColorUtils.lighten(tableBg);
                    else
                        res = ColorUtils.lighten(bg);
                else
                    res = c2;
            } else
                // if the two colors have an obvious contrast,
                // then the grid color must have the same contrast with the table-bg, rather than with the orig bg
                if (ColorUtils.isDark(bg)!=ColorUtils.isDark(c))
                    res = c;
                else {
                    // Both colors are on the same side of the boundary, so adjust again. If that
                    // lands near the table background, derive the grid from the table background
                    // instead.
                    res = ColorUtils.adjustForContrast(c);

                    if (areColorsClose(res,tableBg))
                        res = ColorUtils.adjustForContrast(tableBg);
                }
        } catch (Throwable t) {
            ErrorReporter.report(t, ThemeColors.class, "Look - compute grid color for "+bg+", "+tableBg);
        }

        return res;
    }

    private static boolean areColorsClose(Color c, Color t) {
        // Closeness is checked per channel, not on a summed distance.
        int dr = Math.abs(c.getRed()-t.getRed());
        int dg = Math.abs(c.getGreen()-t.getGreen());
        int db = Math.abs(c.getBlue()-t.getBlue());

        // Each channel must differ by less than 10. For example, (242,242,242) and (245,245,245)
        // are close.
        return dr<10 && dg<10 && db<10;
    }
}
