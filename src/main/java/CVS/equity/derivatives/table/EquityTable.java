package CVS.equity.derivatives.table;

import CVS.q.j.orderentry.OrderEntrySettings;
import CVS.workspace.ColorRole;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of one equity derivatives list. Its columns are the data model's column set; the pane
 * activates it (quotes subscribed), switches its side and repaints it.
 */
public class EquityTable extends JTable {

    private final OrderEntrySettings orderEntry;
    private boolean disposed;

    public EquityTable(DataTableModel model, OrderEntrySettings orderEntry) {
        super(model, model.getColumns());
        this.orderEntry = orderEntry;
        setAutoCreateColumnsFromModel(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public DataTableModel getModel() {
        return (DataTableModel) super.getModel();
    }

    /**
     * The order entry settings of the pane this table belongs to.
     */
    public OrderEntrySettings getOrderEntry() {
        return orderEntry;
    }

    /**
     * The table's tab was activated: the rows' quotes are requested (once) and all rows repainted
     * with the current quote values.
     */
    public void refresh() {
        getModel().subscribe();
        getModel().fireTableDataChanged();
    }

    /**
     * Called when the view becomes active: the rows' quotes are requested.
     */
    public void refreshData() {
        getModel().subscribe();
    }

    /**
     * The pane's side changed: quotes are requested at the bid/ask level of that side.
     */
    public void applyUpdate(ColorRole side) {
        getModel().onSideChanged(side);
    }

    /**
     * Cancels the quotes and releases the rows; a second call does nothing.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        getModel().release();
    }
}
