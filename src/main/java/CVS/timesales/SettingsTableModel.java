package CVS.timesales;

import CVS.WindowLifecycle;
import CVS.ComponentsV2.model.BaseTableModel;

import javax.swing.table.TableColumn;

/**
 * Column data comes from the TimeSalesTableModel given at construction. The no-argument
 * constructor leaves it null, so the column methods then fail.
 */
public abstract class SettingsTableModel extends BaseTableModel
                                         implements WindowLifecycle {
    private TimeSalesTableModel table;

    /**
     * Constructor.
     */
    public SettingsTableModel(final TimeSalesTableModel table) {
        this.table = table;
    }

    /**
     * Constructor.
     */
    public SettingsTableModel() {

    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        table = null;
    }

    public TimeSalesTableModel getTable() {
        return (table);
    }

    @Override
    public java.lang.Class getColumnClass(int column) {
        return table.getClass();
    }

    /**
     * @return int the number of columns.
     */
    @Override
    public int getColumnCount() {
        return table.getColumnCount();
    }

    /**
     * @param column zero-based index of column.
     * @return the name of the column
     */
    @Override
    public String getColumnName(int column) {
        return (table.getColumn(column).getHeaderValue().toString());
    }

    public TableColumn getColumn(int position) {
        return table.getColumn(position);
    }

    /**
     * Refreshes the table. Should be called when columns have been modified.
     */
    public void refreshTable() {
        table.resetColumns();
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return (false);
    }

    /**
     * Cells are always empty and read-only, and only the column structure comes from the table.
     */
    @Override
    public Object getValueAt(int row, int column) {
        return ("");
    }

    /**
     * Empty method.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {}
}
