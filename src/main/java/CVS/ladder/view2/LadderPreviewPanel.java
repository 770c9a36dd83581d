/*
 * Shows a small ladder table in a scroll pane as a preview of the theme's ladder colours.
 * createContent builds the table, and repaintPreview later gives it fresh preferences built from
 * the current config and refreshes it.
 */
package CVS.ladder.view2;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

/**
 * Preview of the price ladder theme properties.
 */
public class LadderPreviewPanel extends LayeredPreviewPanel {
    private LadderTable table;

    public LadderPreviewPanel(ModuleConfig config) {
        super(config);
    }

    /**
     * Each call replaces the table with a new one built from the config's current colours, so it
     * has to run before the table is wrapped in the scroll pane.
     */
    private void updateBounds() {
        table = new LadderTable(createSettings());
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        table.dispose();
        super.dispose();
    }

    @Override
    protected ComponentPanel createContent() {
        updateBounds();
        ComponentPanel preview = new ComponentPanel();
        JScrollPane scroll = new JScrollPane(table);

        preview.setLayout(new BorderLayout());
        preview.add(scroll, BorderLayout.CENTER);
        preview.setHeight2(100);

        return preview;
    }

    /**
     * The config must be a PriceLadderModuleTheme, or the cast throws. Each call returns a new
     * preferences object with the theme's colours imported.
     */
    private LadderPreferences createSettings() {
        PriceLadderModuleTheme lad = (PriceLadderModuleTheme) getConfig();
        LadderPreferences prefs = new LadderPreferences();
        prefs.importColors(lad);

        return prefs;
    }

    @Override
    public void repaintPreview() {
        // The table is null until createContent has run, so a repaint request before then does
        // nothing.
        if (table != null) {
            LadderPreferences settings = createSettings();
            table.setSettings(settings);
            table.refresh();
        }
    }

    @Override
    public boolean isActive() {
        return Provisioning.getInstance().hasLimit(6);
    }

}
