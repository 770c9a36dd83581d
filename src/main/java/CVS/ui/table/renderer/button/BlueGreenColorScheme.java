/*
 * A scheme with dark and bright blue as the normal and active colours and two greens as the text
 * colours.
 */
package CVS.ui.table.renderer.button;

import java.awt.Color;

final class BlueGreenColorScheme extends ColorScheme {

	protected BlueGreenColorScheme() {
		super(new Color(41, 60, 99), new Color(90, 134, 230), 
				new Color(46, 129, 15), new Color(59, 175, 20));
	}

}
