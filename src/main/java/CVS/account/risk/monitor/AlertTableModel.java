/*
 * Abstract base for Swing table models of alert rows that take their columns from an
 * AccountColumnModel and keep their own listener list. Column count and names come from that
 * delegate. Cells are read-only, and getValueAt returns an empty string unless a subclass
 * overrides it. Subclasses supply rows through getRow and call the fire methods to notify each
 * registered listener with a whole-table or single-row event. After release the delegate is null,
 * so the column methods must not be called.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

abstract class AlertTableModel
extends LifecycleObject
implements TableModel {
	private AccountColumnModel owner;
    private ObjectList listeners;
    
    public AlertTableModel(final AccountColumnModel delegate) {
        this.owner=delegate;
        listeners=new ObjectList(1);
    }
    
    @Override
    public void release() {
        if(isReleased2()) return;
        listeners.release();
        owner=null;
        super.release();
    }
    
    public AccountColumnModel getDelegate() {return owner;}
    
	/**
	 * @see
	 * 	javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int columnIndex) {return Object.class;}

	/**
	 * @see
	 * 	javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {return owner.getColumnCount();}

	/**
	 * @see
	 * 	javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override public String getColumnName(final int col) {
        // The name is the column's header value as text; for example, a column headed Account
        // yields "Account".
        return owner.getColumn(col).getHeaderValue().toString();
    }
	
	public ManagedColumnModel getColumnModel() {return owner;}

	public abstract DataRow getRow(int row);
	
	/**
	 * @see
	 * 	javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}

	/**
	 * @see
	 * 	javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override public Object getValueAt(final int rowIndex, final int columnIndex) {
		return "";
	}

	@Override
	public void setValueAt(final Object aValue, int rowIndex, int columnIndex) {}

	@Override public void addTableModelListener(final TableModelListener l) {
        listeners.add(l);
    }
    
    @Override public void removeTableModelListener(final TableModelListener l) {
         // Removal matches by reference rather than by equals.
         listeners.removeIdentity(l);
    }

    protected void fireTableDataChanged() {
        TableModelEvent event=new TableModelEvent(this);
        // Listeners are called in registration order, on the caller's thread.
        for(int cc=0; cc<listeners.size(); cc++) {
            final TableModelListener listener=(TableModelListener)listeners.get(cc);
            listener.tableChanged(event);
        }
    }
    
    protected void fireTableRowsUpdated(final int row) {
        // This event form marks only the one given row as changed.
        TableModelEvent event=new TableModelEvent(this, row);
        for(int cc=0; cc<listeners.size(); cc++) {
            final TableModelListener listener=(TableModelListener)listeners.get(cc);
            listener.tableChanged(event);
        }
    }
}
