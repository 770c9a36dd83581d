/*
 * Swing table that shows an order list through an OrderTableModel and draws every cell with a
 * single ColorCellRenderer. The font sets the row height and fixed widths for columns 0 and 3, and
 * getSelectedOrders maps the selected row indices back to orders through the model.
 */
package CVS.contingency;

import java.awt.Font;
import java.awt.FontMetrics;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OrderTable extends JTable {
    private TableCellRenderer cellRenderer = new ColorCellRenderer();
    private OrderTableModel tableModel;

    public OrderTable(ObjectListView ordViews) {
        tableModel = new OrderTableModel();
        tableModel.addRow(ordViews);
        setModel(tableModel);

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = getFontMetrics(font);
        // Width of four "W" glyphs in the plain default font; column 3 gets 10 pixels more.
        int columnWidth = fontMetrics.stringWidth("W") * 4;

        setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setFont(font);
        setFont(font);
        setRowHeight(fontMetrics.getHeight());
        getColumnModel().getColumn(0).setMinWidth(columnWidth);
        getColumnModel().getColumn(0).setMaxWidth(columnWidth);
        getColumnModel().getColumn(3).setMinWidth(columnWidth + 10);
        getColumnModel().getColumn(3).setMaxWidth(columnWidth + 10);
    }

    public void refresh() {
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The same renderer instance is returned for every cell.
        return cellRenderer;
    }

    public ObjectListView getSelectedOrders() {
        int[] selectedRows = getSelectedRows();
        ObjectList selected = new ObjectList();
        for (int i = 0; i < selectedRows.length; i++) {
            // Each selected row index is passed straight to the model's getOrderAt.
            selected.add(tableModel.getOrderAt(selectedRows[i]));
        }
        return selected.getView();
    }

    public void setOrders(ObjectListView ordViews) {
        tableModel.setRows(ordViews);
    }
}
