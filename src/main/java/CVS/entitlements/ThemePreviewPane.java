/*
 * Shows a small fixed sample of accounts with ON and OFF entitlements in a ThemePreviewTable, so
 * theme color edits can be seen. The table reads its colors from the theme each time a cell is
 * rendered, and repaintPreview only refreshes its font and row height.
 */
package CVS.entitlements;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.Provisioning;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Auxiliary panel to view visual effect for specified properties set.
 *
 */
public class ThemePreviewPane extends LayeredPreviewPanel {

    /**
     * The first name marks the account column, whose cells the preview table paints with the row
     * foreground.
     */
    static final String[] COLUMN_NAMES = {"Account", "Trading", "EFP", "Risk"};
    private final static String[][] ROWS = {
        {"acc #0", "ON", "ON", "ON"},
        {"acc #1", "ON", "ON", "OFF"},
        {"acc #2", "ON", "OFF", "OFF"},
        {"acc #3", "ON", "OFF", "ON"},
        {"acc #4", "OFF", "ON", "ON"},
        {"acc #5", "OFF", "ON", "OFF"}
    };
    /**
     * Set in createContent and read both by repaintPreview and by the preview table itself; it is
     * null until the content is built.
     */
    ThemePreviewTable table;

    /**
     * Initializes the new instance of the preview panel.
     */
    public ThemePreviewPane(ModuleConfig theme) {
        super(theme);
    }

    @Override
    protected ComponentPanel createContent() {
        ComponentPanel p = new ComponentPanel();
        try {
            table = new ThemePreviewTable(this, ROWS, COLUMN_NAMES);
            // Replaces the AUTO_RESIZE_OFF mode that the table sets in its own constructor.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            JScrollPane jsp = new JScrollPane(table,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            p.setLayout(new BorderLayout());
            p.add(jsp, BorderLayout.CENTER);
            p.moveBy(400, 150);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - create the preview for the theme");
        }

        return p;
    }

    /**
     * Forces preview table to repaint options for changed properties.
     */
    @Override
    public void repaintPreview() {
        if (table != null) {
            table.refreshFontAndRowHeight();
        }
    }

    @Override
    public boolean isActive() {
        CVSModulesFactory fact = CVSModulesFactory.getInstance();
        Provisioning p = Provisioning.getInstance();
        // The preview is active only when the provisioning holds the given entitlement.
        return fact.hasEntitlement(p, 1152921504606846992L);
    }
}
