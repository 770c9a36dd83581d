package CVS.ComponentsV2.shapes;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * One pixel line border in a given color.
 */
public class ColorBorder extends LineBorder {

	public ColorBorder(Color color) {
		super(color, 1);
	}
}
