/*
 * Swing TableModel that shows OrderContingency rows in four read-only columns: id, order type
 * display name, type name and Online/Offline status. addRow and setRows change the row list and
 * then call each registered listener with a whole-table change event. setValueAt ignores edits.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class OrderTableModel implements TableModel 
{
    private ObjectList columnNames;
    private ObjectList rows;
    private ObjectList listeners;
    
    public OrderTableModel() 
    {
        this.columnNames = new ObjectList();
        this.columnNames.add("#");
        this.columnNames.add("Name");
        this.columnNames.add("Description");
        this.columnNames.add("Status");
        this.rows = new ObjectList();
        this.listeners = new ObjectList();
    }
    
    /**
     * Appends every item of the view, so one call can add several rows; listeners are notified
     * once.
     */
    public void addRow(final ObjectListView view) 
    {
        this.rows.addAll(view);
        this.fireTableChanged();
    }
    
    public void setRows(final ObjectListView view) 
    {
        this.rows.clear();
        this.rows.addAll(view);
        this.fireTableChanged();
    }
    
    public int getColumnCount() 
    {
        return this.columnNames.size();
    }
    
    public String getColumnName(final int columnIndex) 
    {
        return (String)this.columnNames.get(columnIndex);
    }
    
    public int getRowCount() 
    {
        return this.rows.size();
    }
    
    /**
     * Rows are cast to OrderContingency, so any other object in the list throws here. A column
     * index above 3 yields null.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) 
    {
        final OrderContingency order = (OrderContingency)this.rows.get(rowIndex);
        if (columnIndex == 0) 
        {
            return order.getContingencyId();
        }
        if (columnIndex == 1) 
        {
            return order.getOrderInfo().getOrderType().getDisplayName();
        }
        if (columnIndex == 2) 
        {
            return order.getTypeName();
        }
        if (columnIndex == 3) 
        {
            return order.isEnabled() ? "Online" : "Offline";
        }
        
        return null;
    }
    
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) 
    {
    }
    
    public boolean isCellEditable(final int rowIndex, final int columnIndex) 
    {
        return false;
    }
    
    public Class getColumnClass(final int index) 
    {
        return Object.class;
    }
    
    public boolean isOnline(final int rowIndex) 
    {
        return ((OrderContingency)this.rows.get(rowIndex)).isEnabled();
    }
    
    public void addTableModelListener(final TableModelListener l) 
    {
        this.listeners.add(l);
    }
    
    public void removeTableModelListener(final TableModelListener l) 
    {
        // Matches only the very object that was added, not an equal one.
        this.listeners.removeIdentity(l);
    }
    
    private void fireTableChanged() 
    {
        // An event built from the source alone tells Swing that all rows may have changed, so the
        // whole table is redrawn. Listeners run on the calling thread.
        final TableModelEvent evt = new TableModelEvent(this);
        for (final Object o : this.listeners) 
        {
            ((TableModelListener)o).tableChanged(evt);
        }
    }
    
    public OrderContingency getOrderAt(final int row) 
    {
        return (OrderContingency)this.rows.get(row);
    }
}
