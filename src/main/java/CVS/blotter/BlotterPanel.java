/*
 * Builds a theme preview: a static BlotterTable filled with sample rows, wrapped in a scroll pane
 * inside a ComponentPanel that is offset on the preview layer. repaintPreview reapplies row height
 * and header font after a settings change. isActive ties the preview to an entitlement check.
 */
package CVS.blotter;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class BlotterPanel extends LayeredPreviewPanel {

    /**
     * Every sample row supplies seven values in the same order as these seven headers.
     */
    private static String[] COLUMN_NAMES = { "Symbol", "Description", "Volume", "Price",
            "Net Change", "Net Change Percent", "Timestamp"
    };

    private static String[][] ROWS = {
            { "ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.5",
                    "-1.9054", "12:22:35"
            },
            { "ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.5",
                    "-1.9054", "12:22:35"
            },
            { "ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.5",
                    "-1.9054", "12:22:35"
            },
            { "ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.5",
                    "-1.9054", "12:22:35"
            },
            { "ESH9", "Future:E-mini SP Index (Electronic)", "322764", "695.25", "-13.5",
                    "-1.9054", "12:22:35"
            }
    };

    private BlotterTable table;

    public BlotterPanel (ModuleConfig config) {
        super(config);
    }

    @Override
    protected ComponentPanel createContent () {
        final ComponentPanel sliderContext = new ComponentPanel();
        // The table keeps this panel so its renderer can read current colors through getConfig on
        // every paint.
        table = new BlotterTable(this, ROWS, COLUMN_NAMES);
        // This replaces the AUTO_RESIZE_OFF set in the BlotterTable constructor, so the columns
        // share the viewport width. Both scroll bars are disabled, so anything that doesn't fit is
        // clipped.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        final JScrollPane scrollPane = new JScrollPane(table,
                                                       ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sliderContext.setLayout(new BorderLayout());
        sliderContext.add(scrollPane, BorderLayout.CENTER);
        sliderContext.moveBy(400, 150);
        return sliderContext;
    }

    @Override
    public void repaintPreview () {
        // Preview repaints can arrive before createContent has built the table.
        if (table != null)
            table.updateRowHeight();
    }

    @Override
    public boolean isActive () {
        // The entitlement is evaluated on every call rather than cached here.
        return CVSModulesFactory.getInstance ().hasEntitlement (Provisioning.getInstance (), 1152921504606978048L);
    }
}
