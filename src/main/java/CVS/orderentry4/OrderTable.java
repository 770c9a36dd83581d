/*
 * JTable showing orders from an OrderTableModel that shares the table's selection model. Each of
 * addEntry, updateEntry and removeEntry hands a list to a different model setter and then queues a
 * matching refresh task through SwingUtils.invokeLater; each task fires a structure change and
 * calls resizeColumns. Cells are read-only and all share one renderer instance.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

class OrderTable extends JTable {

	static final Color SELECTED_FOREGROUND = new Color(255, 255, 255);
	static final Color SELECTED_BACKGROUND = new Color(10, 36, 106);

    OrderTableModel model;
    private final float maxFontSize = 30.0F;
    private OrderTableCellRenderer renderer;

    public OrderTable() {
        model = new OrderTableModel();
        model.setSelectionModel(this.getSelectionModel());
        renderer = new OrderTableCellRenderer(this);
        this.setModel(model);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.getTableHeader().setReorderingAllowed(true);
        this.applyFont();
    }

    public void addEntry(ObjectList orders) {
        model.setOrders(orders);
        SwingUtils.invokeLater(new AddRowRefresh(this));
    }

    public void updateEntry(ObjectList orders) {
        model.setWorkingOrders(orders);
        SwingUtils.invokeLater(new UpdateRowRefresh(this));
    }

    public void removeEntry(ObjectList orders) {
        model.setFills(orders);
        SwingUtils.invokeLater(new RemoveRowRefresh(this));
    }
    
	/**
	 * A structure change rebuilds the columns with default widths, so this reapplies the model's
	 * width for each column index as both the preferred and the current width.
	 */
	final void resizeColumns() {
		for (int i = 0; i < this.getColumnCount(); ++i) {
			this.getTableHeader().getColumnModel().getColumn(i).setPreferredWidth(model.getColumnWidth(i));
			this.getTableHeader().getColumnModel().getColumn(i).setWidth(model.getColumnWidth(i));
		}
	}


    @Override
    public boolean isCellEditable(int x, int y) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int x, int y) {
        return renderer;
    }

    public Object getModelData() {
        return model.getSelectedItem();
    }

    /**
     * Uses the default plain font capped at size 30 for both header and body, with rows 2 pixels
     * taller than the font's line height.
     */
    public void applyFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font.getSize() > 30.0F) {
            font = FontFactory.deriveFontBySize(font, 30.0F);
        }

        FontMetrics metrics = CachedFont.getMetrics(font);
        this.getTableHeader().setFont(font);
        this.setRowHeight(metrics.getHeight() + 2);
        this.setFont(font);
    }

}
