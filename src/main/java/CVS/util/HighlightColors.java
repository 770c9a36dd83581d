package CVS.util;

import java.awt.Color;

/**
 * Text colours for signed values in selected (highlighted) table rows.
 */
public class HighlightColors {
    public static final Color NEGATIVE_VALUE = ColorUtil.negativeColor;
    public static final Color POSITIVE_VALUE = ColorUtil.positiveColor;
}
