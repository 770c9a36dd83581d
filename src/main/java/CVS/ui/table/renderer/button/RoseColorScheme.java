/*
 * Red normal and active colours with two pinks as the text and disabled-text colours. Hover and
 * pressed are null.
 */
package CVS.ui.table.renderer.button;

import CVS.q.G.lookSettings.LookSettings;

import java.awt.Color;

final class RoseColorScheme extends ColorScheme {

	protected RoseColorScheme() {
		super(LookSettings.errorRed, LookSettings.alertRed, null, null, new Color(204, 153, 153), new Color(224, 163, 163));
	}

}
