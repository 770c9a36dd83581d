/*
 * Preview panel that takes the risk monitor's place and shows the text "In development." centred.
 * It reports itself active only when FeatureGate.isDevOrEclipseFeatureEight returns true.
 */
package CVS.riskmonitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class PlaceholderPanel extends LayeredPreviewPanel {
    public PlaceholderPanel(ModuleConfig moduleConfig) {
        super(moduleConfig);
    }

    @Override
    protected ComponentPanel createContent() {
        // Glue on each side of the label, and above and below the row in the outer panel, centres
        // the text in both directions.
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalGlue());
        row.add(new AutoSizeLabel("In development."));
        row.add(Box.createHorizontalGlue());

        ComponentPanel panel = new ComponentPanel();
        panel.moveBy(300, 200);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalGlue());
        panel.add(row);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    @Override
    public boolean isActive() {
        return FeatureGate.isDevOrEclipseFeatureEight();
    }
}
