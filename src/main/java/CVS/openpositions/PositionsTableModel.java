/*
 * Swing table model over PositionsTableData that maps a column index to the column model's
 * identifier and asks the data for that row's text. Once released, it falls back to zero rows,
 * zero columns or null values. refresh rebuilds the flat rows before firing a full data change.
 */
package CVS.openpositions;

import CVS.ComponentsV2.model.TableModelBase;

class PositionsTableModel extends TableModelBase {

    private PositionsColumnModel columnModel;
    private PositionsTableData tableData;

    PositionsTableModel(PositionsTableData tableData, PositionsColumnModel columnModel) {
        this.tableData = tableData;
        this.columnModel = columnModel;
    }

    PositionsColumnModel getColumnModel() {
        return columnModel;
    }

    PositionRow rowAt(int rowIndex) {
        if (tableData != null) {
            return tableData.rowAt(rowIndex);
        }
        else {
            return null;
        }
    }

    @Override
    public int getRowCount() {
        if (tableData != null) {
            return tableData.rowCount();
        }
        else {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        if (columnModel != null) {
            return columnModel.getColumnCount();
        }
        else {
            return 0;
        }
    }

    /**
     * The column index becomes an identifier such as Net Pos, which the row turns into its display
     * text; unknown columns give null.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        if (tableData != null && columnModel != null) {
            String id = columnModel.columnIdAt(columnIndex);
            if (id != null) {
                value = tableData.valueAt(rowIndex, id);
            }
        }

        return value;
    }

    /**
     * Headers come from the column model by identifier, with the default name when no identifier
     * is found.
     */
    @Override
    public String getColumnName(int column) {
        if (columnModel != null) {
            String id = columnModel.columnIdAt(column);
            if (id != null) {
                return columnModel.getHeaderByIdentifier(id);
            }
        }

        return super.getColumnName(column);
    }

    String columnIdAt(int i) {
        if (columnModel != null) {
            return columnModel.columnIdAt(i);
        }
        else {
            return null;
        }
    }

    /**
     * Releases the table data, reinitializes the column model and then drops both, after which
     * counts and values fall back to their empty results.
     */
    public void release() {
        if (tableData != null) {
            tableData.release();
            tableData = null;
        }

        if (columnModel != null) {
            columnModel.initialize();
            columnModel = null;
        }
    }

    public boolean isExpanded(PositionNode pNetRow) {
        boolean isExpanded = false;
        // The field is read once into a local so a concurrent release cannot null it between the
        // check and the call.
        PositionsTableData table = tableData;
        if (table != null) {
            isExpanded = table.isExpanded(pNetRow);
        }
        return isExpanded;
    }

    public void setExpanded(PositionNode pNetRow, boolean expand) {
        PositionsTableData table = tableData;
        if (table != null) {
            table.setExpanded(pNetRow, expand);
        }
    }

    /**
     * The data is rebuilt before the change event so listeners read the new row list.
     */
    public void refresh() {
        final PositionsTableData table = tableData;
        if (table != null) {
            table.refresh();
        }

        fireTableDataChanged();
    }
}
