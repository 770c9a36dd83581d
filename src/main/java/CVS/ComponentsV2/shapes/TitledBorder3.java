package CVS.ComponentsV2.shapes;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;

import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Titled group border of the settings panels: a one-pixel gray line with the title in the default
 * plain font at its top left. Callers change the title font with setTitleFont when theirs changes.
 */
public class TitledBorder3 extends TitledBorder {

    public TitledBorder3(String title) {
	super(new LineBorder(ThemeColors.BORDER_GRAY, 1), title, TitledBorder.LEADING, TitledBorder.TOP,
		FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }
}
