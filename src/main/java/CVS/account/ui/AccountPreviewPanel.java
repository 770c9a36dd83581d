/*
 * Supplies the sample table shown in the account theme editor. createContent wraps a
 * ThemePreviewTable of fixed sample rows in a pane that never scrolls, and repaintPreview asks
 * that table to re-read its font and grid color after a theme edit. The panel reports itself
 * active only when the provisioning feature flag is granted.
 */
package CVS.account.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Preview panel used inside AI theme editor.
 *
 * @see AccountThemeEditor
 */
public class AccountPreviewPanel extends LayeredPreviewPanel {

    private static final String[] headerColumns = {"Account: 12345@CVS", "", "", ""};
    /**
     * Each row holds two label and value pairs side by side, matching the four header columns.
     */
    private static final String[][] previewRows = {
            {" Initial Margin", "N/A ", " Maintenace Margin", "N,A "},
            {" Account Balance", "($12,345.00) ", " Long Option Value", "$0.00 "},
            {" Long Option Premium", "($0.00) ", " Net Option VAlue", "$0.00 "},
            {" Current Account Balance", "$5,000,000.00 ", " Margin Credit", "$0.00 "}
    };

    private ThemePreviewTable previewTable;

    public AccountPreviewPanel(ModuleConfig module) {
        super(module);
    }

    @Override
    protected ComponentPanel createContent() {
        ComponentPanel content = new ComponentPanel();

        previewTable = new ThemePreviewTable(this, previewRows, headerColumns);
        // Overrides the AUTO_RESIZE_OFF set in the table's constructor, so the columns share the
        // panel width.
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JScrollPane tableScroller = new JScrollPane(previewTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        content.setLayout(new BorderLayout());
        content.add(tableScroller, BorderLayout.CENTER);
        content.setSize(400, 100);

        return content;
    }

    @Override
    public boolean isActive() {
        return Provisioning.getInstance().hasFeature(1152921504606846992L);
    }

    @Override
    public void repaintPreview() {
        // The table exists only after createContent has run, so calls that arrive earlier are
        // ignored.
        if (previewTable != null) {
            previewTable.refreshAppearance();
        }
    }
}
