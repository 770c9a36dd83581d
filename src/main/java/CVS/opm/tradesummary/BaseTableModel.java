/*
 * Adapts a SummaryColumnModel to Swing's TableModel. Column count, names and ids are read from the
 * column model, while rows and cell values come from subclasses through getRowData and getValueAt.
 * Listeners are kept in an ObjectList, and subclasses call notifyListeners after their data
 * changes so that one whole-table event is sent. After release the listeners and the column model
 * are gone, and the column methods answer as if the table had no columns.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

abstract class BaseTableModel extends LifecycleObject implements TableModel {

    /**
     * Set by the constructor and cleared by release; every column method treats null as "no
     * columns".
     */
    private SummaryColumnModel columnModel;
    private ObjectList listeners;
    
    /**
     * Creates new default table model with specified column model.
     */
    public BaseTableModel(SummaryColumnModel columnModel) {
        super();
        this.columnModel = columnModel;
        this.listeners = new ObjectList(1);
    }

    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    public void release() {
        // This guard makes release idempotent, so a second call does not release the listener list
        // again.
        if( super.isReleased2() ) {
            return;
        }
        this.listeners.release();
        this.columnModel = null;
        super.release();
    }
    
    /**
     * Returns column model for this table model.
     */
    public SummaryColumnModel getColumnModel() {
        return this.columnModel;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex) {
        // Every column has the Object class while the model is live; after release null is
        // returned.
        return this.columnModel == null ? null : Object.class;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return this.columnModel == null ? 0 : this.columnModel.getColumnCount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        // The index is resolved through the column model, so it follows the current column order,
        // which may have been changed by moves.
        TableColumn column = this.columnModel == null ? null : this.columnModel.getColumn(columnIndex);
        return column == null ? null : column.getHeaderValue().toString();
    }
    
    public String getColumnId(int columnIndex) {
        TableColumn column = this.columnModel == null ? null : this.columnModel.getColumn(columnIndex);
        // This identifier is the column id that RowData.getValue and the comparators take, such as
        // "Net Pos".
        return column == null ? null : column.getIdentifier().toString();
    }

    /**
     * Returns row data for the specified row index.
     */
    public abstract RowData getRowData(int rowIndex);
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return "";
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
     */
    public void addTableModelListener(TableModelListener l) {
        this.listeners.add(l);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
     */
    public void removeTableModelListener(TableModelListener l) {
        // Removal is by identity, so only the exact listener instance that was added is removed.
        this.listeners.removeIdentity(l);
    }

    /**
     * Notifies all listeners that the data of this model has been changed.
     */
    protected void notifyListeners() {
        
        try {
            // An event that carries only a source tells listeners that any row may have changed,
            // so they re-read every cell.
            TableModelEvent evt = new TableModelEvent( this);
            for (int i = 0; i < listeners.size(); i++) {
                ((TableModelListener)this.listeners.get(i)).tableChanged(evt);
            }
        } catch (Throwable e) {
            // If a listener throws, delivery stops for the listeners after it, and the error is
            // reported instead of reaching the caller.
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - notify listeners");
        }
       
    }
    
}
