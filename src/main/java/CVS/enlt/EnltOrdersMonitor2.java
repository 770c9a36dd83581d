/*
 * Theme panel registered under the "eNLT Orders Monitor" theme key; it supplies no content panel,
 * returning null.
 */
package CVS.enlt;

import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import javax.swing.JPanel;

public class EnltOrdersMonitor2 extends ThemePanel {

	public EnltOrdersMonitor2(ModuleConfig config) {
		super(config);
	}

	@Override
	protected JPanel createContentPanel() {
		return null;
	}

	@Override
	protected String getThemeKey() {
		return "eNLT Orders Monitor";
	}
}
