package CVS.entitlements;

import CVS.ComponentsV2.model.ManagedColumnModel;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table model whose columns are those of the managed column model given at construction.
 * Subclasses supply the rows and release their own data before calling release here.
 */
abstract class SettingsTableModel extends AbstractTableModel {
    private ManagedColumnModel table;
    private boolean released;

    SettingsTableModel(ManagedColumnModel table) {
        this.table = table;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public ManagedColumnModel getTable() {
        return table;
    }

    public TableColumn getColumn(int column) {
        return table.getColumn(column);
    }

    @Override
    public int getColumnCount() {
        return table.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(table.getColumn(column).getHeaderValue());
    }

    /**
     * Tells the table that every row may have changed.
     */
    protected void fireTableChanged() {
        fireTableDataChanged();
    }
}
