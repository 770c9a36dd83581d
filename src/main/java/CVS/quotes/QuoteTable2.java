/*
 * Quote table for the commodity update test panel. It draws even rows in red and allows one
 * selected row at a time.
 */
package CVS.quotes;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class QuoteTable2 extends JTable {
    DefaultTableCellRenderer evenRenderer;
    DefaultTableCellRenderer oddRenderer;
    final CommodityUpdateTestPanel panel;

    public QuoteTable2(CommodityUpdateTestPanel panel, TableModel model) {
        super(model);
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.getTableHeader().setReorderingAllowed(true);
        this.evenRenderer = new DefaultTableCellRenderer();
        this.oddRenderer = new DefaultTableCellRenderer();
        this.evenRenderer.setForeground(Color.RED);
        this.setRowSelectionAllowed(true);
        this.setColumnSelectionAllowed(false);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public TableCellRenderer getCellRenderer(int y, int x) {
        // Shifting right then left clears the lowest bit, so only even rows match. Row 4 gives 4
        // and uses the red renderer; row 5 also gives 4 and uses the plain one. The column is
        // ignored.
        return y == y >> 1 << 1 ? this.evenRenderer : this.oddRenderer;
    }

    /**
     * Both this and release expect a QuoteTableModel and throw a ClassCastException for any other
     * model.
     */
    public void refresh() {
        ((QuoteTableModel) this.getModel()).refresh();
    }

    /** Drops the rows when the test panel closes. */
    public void release() {
        ((QuoteTableModel) this.getModel()).setRowCount(0);
    }
}
