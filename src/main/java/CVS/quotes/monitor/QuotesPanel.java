/*
 * Supplies the quotes-monitor preview: a read-only QuotesTable over fixed sample rows, placed in a
 * scroll pane. createContent builds the table and keeps a reference to it, so that repaintPreview
 * can later rerun the table's font and column sizing after a theme change. Until createContent has
 * run, repaintPreview does nothing.
 */
package CVS.quotes.monitor;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.i18n.Messages;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class QuotesPanel extends LayeredPreviewPanel {
    /**
     * Localized once, when the class loads. The third header has to equal the net-change header
     * that QuotesTable compares column names against, so that column picks up the positive and
     * negative colours.
     */
    private static String[] headers = new String[]{
            Messages.getMessage("TableHeaders", "id_contract"),
            Messages.getMessage("TableHeaders", "id_last"),
            Messages.getMessage("TableHeaders", "id_net_change"),
            Messages.getMessage("TableHeaders", "id_high"),
            Messages.getMessage("TableHeaders", "id_low"),
            Messages.getMessage("TableHeaders", "id_volume")};

    /**
     * QuotesTable always draws row 0 in titled-line colours, whatever it contains. The other rows
     * are samples whose net-change column mixes leading minus signs with unsigned values, so both
     * NC colours show. Every value is a String, which the renderer's cast requires.
     */
    private static String[][] rows = new String[][] {{Messages.getMessage("General", "titled_line"), "", "", "", "", ""},
            {"ECU05", "1.20850", "0.00010", "1.21130", "1.20580", "116570"},
            {"EDU05", "9605.50", "-0.50", "9606.50", "9604.50", "150504"},
            {"TYU05", "111^23.25", "-0^0.50", "111^26.50", "111^19.50", "29924"},
            {"TUU05", "103^15.25", "-0^0.75", "103^16.50", "103^14.25", "2309"},
            {"ESU05", "1226.75", "-5.25", "1231.50", "1225.00", "554683"},
            {"SU05", "724^4 S", "2^2", "733^0", "722^4", "2451"},
            {"KCU05", "102.60", "-2.90", "105.65", "102.60", "6457"},
            {"ZCU05", "258^6", "1^0", "263^3", "251^6", "1071"}};

    private QuotesTable table;

    public QuotesPanel(ModuleConfig config) {
        super(config);
    }

    @Override
    public void repaintPreview() {
        // Reruns the header font, row height and first-column width sizing, so size changes appear
        // in the preview.
        if (table != null)
            table.enableMultiSelect();
    }

    @Override
    protected ComponentPanel createContent() {
        final ComponentPanel panel = new ComponentPanel();

        BaseTableModel tableModel = new BaseTableModel(rows, headers);
        table = new QuotesTable(this, tableModel);
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.moveBy(400, 50);

        return panel;
    }

    @Override
    public boolean isActive() {
        return Provisioning.getInstance().hasLimit(4);
    }
}
