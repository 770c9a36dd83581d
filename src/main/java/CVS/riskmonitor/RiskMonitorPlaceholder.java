/*
 * Theme panel standing in for the risk monitor under the theme key "Positions Risk Monitor". It
 * shows only the text "In development." centred.
 */
package CVS.riskmonitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class RiskMonitorPlaceholder extends ThemePanel {
	public RiskMonitorPlaceholder(ModuleConfig settings) {
		super(settings);
	}
	
	@Override
	protected String getThemeKey() {
		return "Positions Risk Monitor";
	}
	
	@Override
	protected JPanel createContentPanel() {
		// Horizontal glue around the label, and vertical glue around its row, centre the text in
		// both directions.
		ComponentPanel messagePanel = new ComponentPanel();
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
		messagePanel.add(Box.createHorizontalGlue());
		messagePanel.add(new AutoSizeLabel("In development."));
		messagePanel.add(Box.createHorizontalGlue());

		ComponentPanel panel = new ComponentPanel();
		panel.moveBy(400, 300);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalGlue());
		panel.add(messagePanel);
		panel.add(Box.createVerticalGlue());

		return panel;
	}
}
