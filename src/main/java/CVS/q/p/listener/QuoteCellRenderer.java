/*
 * Renders quote table cells with alternating row colours taken from the sortable table, ignoring
 * selection and focus by passing false for both to the superclass. The value cell of the Net
 * Change row is tinted by the sign of the snapshot's net change. Labels are left-aligned and
 * values right-aligned.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.SortableTable;
import CVS.instrument.look.LookSettings;
import CVS.quotes.QuoteModel;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class QuoteCellRenderer extends PipTableCellRenderer {

    public QuoteCellRenderer(CellGrid t) {
        super(t);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, false, false, row, column);

        if (table instanceof SortableTable) {
            SortableTable t = (SortableTable) table;
            // Even rows use the table's alternate background and odd rows the normal one.
            setBackground(row % 2 == 0 ? t.getAltRowBackground() : t.getRowBackground());
            setForeground(table.getForeground());
            if (table.getModel() instanceof QuoteTableModel) {
                QuoteTableModel m = (QuoteTableModel) table.getModel();

                if (m.getRowKey(row) == "Net Change" && column == 1)
                    setForeground(netChangeColor(m));
            }
        }

        setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
        return this;
    }

    /**
     * A positive net change gives dark green and a negative one the ask colour; zero, NaN or a
     * missing snapshot keep the foreground already set.
     */
    private Color netChangeColor(QuoteTableModel model) {
        Color fg = getForeground();
        QuoteModel quote = model.getSnapshot();
        if (quote == null)
            return fg;

        double nc = quote.getValueFor("nc");
        if (nc > 0D)
            fg = LookSettings.DARK_GREEN;
        else if (nc < 0D)
            fg = LookSettings.ASK_COLOR;
        return fg;
    }

}
