/*
 * Shows a small read-only table of sample option prices whose colors follow the current theme
 * settings. createContent builds a PreviewTable over the static headers and rows, passing this
 * panel as its owner, and repaintPreview reapplies the table's font. Cell colors are chosen inside
 * PreviewTable on each render from this panel's config.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PreviewPanel extends LayeredPreviewPanel {
    /**
     * Six localized headers mirrored around the strike column; PreviewTable compares header text
     * with Strike and Net Change to choose the colors for those columns.
     */
    private static String[] columnHeaders = {
            Messages.getMessage("TableHeaders", "id_net_change"),
            Messages.getMessage("TableHeaders", "id_last"),
            Messages.getMessage("TableHeaders", "id_strike"),
            Messages.getMessage("TableHeaders", "id_last"),
            Messages.getMessage("TableHeaders", "id_net_change"),
            Messages.getMessage("TableHeaders", "id_delta")
    };
    /**
     * Eight sample rows of strings. Net-change cells that start with a minus sign render in the
     * negative color, and all others, including 0.00000, render in the positive color.
     */
    private static String[][] rowData = {
            {"0.00020", "0.05500 S", "1.1550", "0.00210 S", "-0.00030", "-0.1054"},
            {"0.00010", "0.05050 S", "1.1600", "0.00260 S", "-0.00040", "-0.1271"},
            {"0.00000", "0.04610 S", "1.1650", "0.00320 S", "-0.00050", "-0.1522"},
            {"0.00000", "0.04190 S", "1.1700", "0.00400 S", "-0.00050", "-0.1829"},
            {"0.00000", "0.03790 S", "1.1750", "0.00500 S", "-0.00050", "-0.2184"},
            {"0.00000", "0.03410 S", "1.1800", "0.00610 S", "-0.00050", "-0.2563"},
            {"-0.00010", "0.03030 S", "1.1850", "0.00730 S", "-0.00060", "-0.2970"},
            {"-0.00010", "0.02680 S", "1.1900", "0.00880 S", "-0.00060", "-0.3428"}
    };

    /**
     * Null until createContent runs, which is why repaintPreview checks it.
     */
    private PreviewTable table;

    public PreviewPanel(ModuleConfig config) {
        super(config);
    }

    /**
     * Only reapplies the font; new colors show up because PreviewTable reads them from the
     * settings each time a cell renders.
     */
    @Override
    public void repaintPreview() {
        if (table != null)
            table.applyFont();
    }

    @Override
    protected ComponentPanel createContent() {
        ComponentPanel pnl = new ComponentPanel();
        table = new PreviewTable(this, rowData, columnHeaders);
        // Replaces the AUTO_RESIZE_OFF set in the PreviewTable constructor, so the columns share
        // the available width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane jScrollPane = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pnl.setLayout(new BorderLayout());
        pnl.add(jScrollPane, BorderLayout.CENTER);
        pnl.moveBy(400, 150);
        return pnl;
    }

    @Override
    public boolean isActive() {
        // the preview is available only when this feature flag is provisioned
        return Provisioning.getInstance().hasFeature(1152921504606847232L);
    }
}
