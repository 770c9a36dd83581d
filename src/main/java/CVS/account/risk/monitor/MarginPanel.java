/*
 * Shows a preview of margin table styling. createContent wraps a MarginTable built from fixed
 * sample accounts in a scroll pane with both scrollbars disabled, and repaintPreview reapplies
 * fonts after settings change. isActive offers the preview only when the feature gate allows it.
 */
package CVS.account.risk.monitor;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import CVS.ComponentsV2.ComponentPanel;
import CVS.FeatureGate;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class MarginPanel extends LayeredPreviewPanel {

    /**
     * Package-visible because MarginTable picks cell colors by comparing column names to the first
     * and last entries here.
     */
    static final String[] COLUMN_NAMES = { "Acc", "Init Marg", "Maint Marg", "Long Op Val",
            "Short Opt Val" };
    private static final String[][] DATA = { { "acc #0", "$42728.62", "$38598.90", "$10049.01",
            "($10022.64)" }, { "acc #1", "$43305.92", "$38541.06", "$10018.22", "($10000.62)" },
            { "acc #2", "$43295.00", "$38568.66", "$10072.07", "($10077.55)" }, { "acc #3",
                    "$43017.88", "$42728.62", "$10121.49", "($10098.70)" }, { "acc #4",
                    "$45256.40", "$39000.01", "$10002.12", "($10011.00)" }, { "acc #5",
                    "$42953.55", "$38505.26", "$10099.29", "($10023.97)" } };
    private MarginTable table;

    public MarginPanel(ModuleConfig module) {
        super(module);
    }

    @Override
    protected ComponentPanel createContent() {
        ComponentPanel panel = new ComponentPanel();
        table = new MarginTable(this, DATA, COLUMN_NAMES);
        // Replaces the AUTO_RESIZE_OFF set in the MarginTable constructor, so columns stretch to
        // fill the panel.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.moveBy(400, 150);

        return panel;
    }

    @Override
    public void repaintPreview() {
        // table stays null until createContent has run.
        if (table != null) {
            table.updateFont();
        }
    }

    @Override
    public boolean isActive() {
        return FeatureGate.isDevOrEclipseFeatureSeven();
    }
}
