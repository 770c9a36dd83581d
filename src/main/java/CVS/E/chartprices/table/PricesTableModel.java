/*
 * Read-only table model that keeps the full rows in a RowsModel and shows a filtered, optionally
 * sorted list. New rows, a filter reset (onReset) and a new comparator all run refresh. refresh
 * rebuilds the shown list from the full rows and fires a data-changed event.
 */
package CVS.E.chartprices.table;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.collections.ObjectList;
import CVS.util.Sorter;

public class PricesTableModel extends BaseTableModel implements FilterApplyListener{
	private PriceColumnModel columns;
	  private RowsModel rows;
	  private RowComparator comparator;
	  private ColumnFilters filters;

	  public PricesTableModel() {
	    this.columns = new PriceColumnModel();
	    this.filters = new ColumnFilters(columns);
	    this.filters.getFilters().addListener(this);
	    this.rows = new RowsModel(this.columns);
	  }

	  /**
	   * Re-runs column initialization, which does nothing once initialized, and releases both row
	   * lists.
	   */
	  public void clear() {
	    this.columns.initialize();
	    this.rows.release();
	  }

	  public PriceColumnModel getColumns() {
	    return columns;
	  }

	  public ColumnFilters getFilters() {
	    return filters;
	  }

	  public void setRows(ObjectList updatedRows) {
	    this.rows.setRows(updatedRows);
	    this.refresh();
	  }

	  @Override
	  public boolean isCellEditable(int rowIndex, int columnIndex) {
	    return false;
	  }

	  @Override
	  public int getRowCount() {
	    return this.rows == null ? 0 : this.rows.rowCount();
	  }

	  @Override
	  public int getColumnCount() {
	    return this.columns.getColumnCount();
	  }

	  @Override
	  public String getColumnName(int columnIndex) {
	    // The column identifier doubles as the column name.
	    return (String) this.columns.getColumn(columnIndex).getIdentifier();
	  }

	  @Override
	  public Object getValueAt(int rowIndex, int columnIndex) {
	    // The row index refers to the filtered and sorted list, so view row 0 is the first row
	    // left after filtering and sorting.
	    return this.rows.cellValue(rowIndex, columnIndex);
	  }

	  @Override
	  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	    System.err.println("No Editable cells this should not be called");
	  }

	  @Override
	  public void onReset() {
	    this.refresh();
	  }

	  public void setComparator(RowComparator comparator) {
	    this.comparator = comparator;
	    this.refresh();
	  }

	  /**
	   * The order is: point the filters at the full rows, apply them with the evaluator, then sort
	   * the result if a comparator is set. Sorting is skipped when filtering gives null.
	   */
	  private void refresh() {
	    ObjectList newRows = rows.getRows();
	    this.filters.setRootNode(newRows);
	    this.filters.addFilters(newRows);
	    newRows = this.filters.filter(newRows, this.filters.getEvaluator());
	    if (newRows != null && this.comparator != null) Sorter.sort(newRows, this.comparator);
	    // setFilteredRows releases the previously shown list before storing this one.
	    this.rows.setFilteredRows(newRows);
	    this.fireTableDataChanged();
	  }
}
