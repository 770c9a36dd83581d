package CVS.ComponentsV2.shapes;

import CVS.ComponentsV2.ThemeColors;

import javax.swing.border.LineBorder;

/**
 * One pixel grey line border, the frame that titled groups of controls are drawn with.
 */
public class ErisSource extends LineBorder {

	public ErisSource() {
		super(ThemeColors.BORDER_GRAY, 1);
	}
}
