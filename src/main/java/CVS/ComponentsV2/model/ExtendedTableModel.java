package CVS.ComponentsV2.model;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Exposes the fire methods to callers holding only this interface, so model changes can be
 * announced without the concrete model class.
 */
public interface ExtendedTableModel extends TableModel {
	
	/**
     *  Triggers an event saying that everything in the table has changed.
     */
    void fireTableDataChanged();

    /**
     *  Triggers an event saying that all the rows in a given range have changed.
     */
    void fireTableRowsUpdated(int firstRow, int lastRow);

    /**
     *  Triggers an event saying that a given cell has changed
     */
    void fireTableCellUpdated(int row, int column);

    /**
     * Triggers a generic table change event.  The event may describe changes to any portion of the table
     * model or may do nothing.
     */
    void fireTableChanged(TableModelEvent event);
}
