/*
 * Adapts a TableDataModel and a ProportionalColumnTable to the sortable Swing table model. Counts
 * come from each, and cells are found by mapping the column index to its key and asking the data
 * model. Typed value and sort-key getters pass straight through for the sort and filter code.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.model.SortableTableModel;
import CVS.bots.table.ProportionalColumnTable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public abstract class BotsTableModel extends SortableTableModel {
  protected final TableDataModel data;
  
  private final ProportionalColumnTable columns;
  
  public BotsTableModel(TableDataModel dataModel, ProportionalColumnTable columns) {
    this.data = dataModel;
    this.columns = columns;
  }

  /**
   * Both objects are owned here: dispose releases the data and re-initializes the column table.
   */
  public void dispose() {
    this.data.release();
    this.columns.initialize();
  }

  public int getRowCount() {
    return this.data.getRowCount();
  }

  public int getColumnCount() {
    return this.columns.getColumnCount();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // The index maps to the column key, e.g. "profit/loss", which the data model switches on;
    // getColumnName gives the header instead.
    String colName = getColumnKey(columnIndex);
    return this.data.getValue(colName, rowIndex);
  }

  public String getColumnName(int columnIndex) {
    String columnKey = this.columns.getColumnName(columnIndex);
    return this.columns.getHeaderByIdentifier(columnKey);
  }

  public String getColumnKey(int columnIndex) {
    return this.columns.getColumnName(columnIndex);
  }

  public void sortByColumn(int columnIndex) {
    // Delegates to the column table's scaleColumns; no row order is changed here.
    this.columns.scaleColumns(columnIndex);
  }

  public void setValue(RowKey rowKey, Object value) {
    // Stores without firing an event; use updateValue when listeners such as the filter component
    // must refresh.
    this.data.putValue(rowKey, value);
  }

  public void updateValue(RowKey rowKey, Object value) {
    this.data.putValue(rowKey, value);
    fireTableDataChanged();
  }

  public void setRows(ObjectListView rows) {
    this.data.setRows(rows);
  }

  public ObjectList getRowKeys() {
    return this.data.getRowKeys();
  }

  public String getStringValue(RowKey rowKey, String column) {
    return this.data.getStringValue(rowKey, column);
  }

  public long getLongValue(RowKey rowKey, String column) {
    return this.data.getLongValue(rowKey, column);
  }

  public double getDoubleValue(RowKey rowKey, String column) {
    return this.data.getDoubleValue(rowKey, column);
  }

  public long getSortKey(RowKey rowKey) {
    return this.data.getSortKey(rowKey);
  }
}
