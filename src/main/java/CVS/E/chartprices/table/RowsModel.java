/*
 * Holds the full row list and the filtered list that the table shows. It maps a view cell to a
 * PriceRow value through the column's identifier. setRows stores the given list and starts the
 * filtered list as a clone of it; PricesTableModel then replaces that clone through
 * setFilteredRows.
 */
package CVS.E.chartprices.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import javax.swing.table.TableColumn;

public class RowsModel extends LifecycleObject{
	private PriceColumnModel columns;
	  ObjectList rows;
	  ObjectList filteredRows;

	  public RowsModel(PriceColumnModel columns) {
	    this.columns = columns;
	    initRows();
	  }

	  /**
	   * Releases both lists once and nulls them; a second call returns at the guard.
	   */
	  @Override
	  protected void release() {
	    if (isReleased2()) return;
	    super.release();

	    if (rows != null) {
	      rows.release();
	      rows = null;
	    }

	    if (filteredRows != null) {
	      filteredRows.release();
	      filteredRows = null;
	    }
	  }

	  private void initRows() {
	    rows = new ObjectList(0);
	    filteredRows = new ObjectList(0);
	  }

	  public int rowCount() {
	    return filteredRows.size();
	  }

	  /**
	   * The row index points into the filtered list, and the column index is resolved through the
	   * column model to an identifier for PriceRow.getValue.
	   */
	  public Object cellValue(int rowIndex, int columnIndex) {
	    PriceRow row = (PriceRow) filteredRows.get(rowIndex);
	    if (row != null) {
	      TableColumn column = columns.getColumn(columnIndex);
	      if (column != null) return row.getValue(column.getIdentifier().toString());
	    }

	    return null;
	  }

	  public ObjectList getRows() {
	    return rows;
	  }

	  public void setRows(ObjectList updatedRows) {
	    this.rows = updatedRows;
	    // The shown list starts as a clone, so until filtering replaces it, every row is shown in
	    // the order given.
	    filteredRows = (ObjectList)updatedRows.clone();
	  }

	  /**
	   * The previous shown list is released before it is replaced; the full list in rows is not
	   * touched.
	   */
	  public void setFilteredRows(ObjectList updatedRows) {
	    if (filteredRows != null) filteredRows.release();
	    this.filteredRows = updatedRows;
	  }

}
