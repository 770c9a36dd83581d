/*
 * Holds the gray border color that ContractHeaderPanel draws around itself.
 */
package CVS.options.allmonths;

import java.awt.Color;

class ChartColors {
	public static final Color borderColor = new Color(140, 140, 140);
}
