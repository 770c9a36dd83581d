/*
 * Read-only Swing table model with four columns and one row per entry in the owning panel's
 * accounts list. It reads account data and weights directly from that panel's fields on every
 * query. The panel calls fireChanged after swapping its lists so that listeners such as a JTable
 * requery the rows and cells.
 */
package CVS.order.entry4;

import CVS.r.order.MessageView;
import CVS.order.text.OeDefaults;

import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class DistributionTableModel implements TableModel {
    private CVS.collections.ObjectList listeners;
    final OrderDistributionPanel owner;

    public DistributionTableModel(OrderDistributionPanel owner) {
        this.owner = Objects.requireNonNull(owner);
        listeners = new CVS.collections.ObjectList();
    }

    @Override
    public void addTableModelListener(TableModelListener tableModelListener) {
        listeners.add(tableModelListener);
    }

    @Override
    public void removeTableModelListener(TableModelListener tableModelListener) {
        listeners.removeIdentity(tableModelListener);
    }

    /**
     * The event is built from the source alone, which Swing treats as all row data changed, so
     * listeners drop cached rows and re-read the row count and values.
     */
    final void fireChanged() {
        var e = new TableModelEvent(this);

        for (var tableModelListener : (Iterable<TableModelListener>) listeners) {
            tableModelListener.tableChanged(e);
        }
    }

    @Override
    public Class<?> getColumnClass(int i) {
        return Object.class;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int i) {
        if (i == 0) {
            return "Provider";
        } else if (i == 1) {
            return "Firm ID";
        } else if (i == 2) {
            return "Account ID";
        } else if (i == 3) {
            return "Weight";
        }

        return null;
    }

    @Override
    public int getRowCount() {
        // A null accounts list yields an empty table instead of an exception.
        return owner.accounts != null ? owner.accounts.size() : 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            var acc = (MessageView) owner.accounts.get(row);
            return OeDefaults.BuySellCodec.format(acc.getAccount());
        } else if (column == 1) {
            return ((MessageView) owner.accounts.get(row)).getTitle();
        } else if (column == 2) {
            return ((MessageView) owner.accounts.get(row)).getDescription();
        } else if (column == 3) {
            // Weights are indexed by the same row as accounts, so weights needs at least as many
            // entries as accounts.
            return owner.weights.get(row);
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int i, int i1) {
        // Every cell is read-only; contents change only through the owning panel's lists followed
        // by fireChanged.
        return false;
    }

    @Override
    public void setValueAt(Object o, int i, int i1) {
    }
}
