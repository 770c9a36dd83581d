/*
 * Red normal and active colours from LookSettings, with null text colours. TextButton's paint
 * reads only the normal and active colours.
 */
package CVS.ui.table.renderer.button;

import CVS.q.G.lookSettings.LookSettings;

final class DefaultColorScheme extends ColorScheme {

	public DefaultColorScheme() {
		super(LookSettings.errorRed, LookSettings.alertRed);
	}

}
