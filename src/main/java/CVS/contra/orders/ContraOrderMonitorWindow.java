/*
 * Registers under the "Contra Orders Monitor" theme key and builds no content panel of its own.
 * The base theme panel is built from the given module config.
 */
package CVS.contra.orders;

import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import javax.swing.JPanel;

/**
 * Theme panel for the contra orders monitor
 */
public class ContraOrderMonitorWindow extends ThemePanel {
	public ContraOrderMonitorWindow(ModuleConfig settings) {
		super(settings);
	}

	@Override
	protected JPanel createContentPanel() {
		return null;
	}

	@Override
	protected String getThemeKey() {
		return "Contra Orders Monitor";
	}
}
