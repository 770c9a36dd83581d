package CVS.ComponentsV2.shapes;

import CVS.ComponentsV2.ThemeColors;

import javax.swing.border.LineBorder;

/**
 * Frame of an input row (the filter editor's expression field): a one-pixel line in the theme's
 * border gray, as the settings panels' group borders use.
 */
public class ChartTheme extends LineBorder {
    public ChartTheme() {
	super(ThemeColors.BORDER_GRAY, 1);
    }
}
