/*
 * Static colour constants for this package's UI.
 */
package CVS.uds.ui;

import java.awt.Color;

class UdsColors {	
	public static final Color BRAND_BLUE = new Color(4, 89, 166);
	public static final Color ERROR_RED = Color.RED;
	public static final Color TEXT_BLACK = Color.BLACK;
}
