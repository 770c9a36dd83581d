package CVS.algo.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import javax.swing.table.TableColumn;

/**
 * 
 * Holds the rows of the {@link AlgorithmTable}
 * 
 * 
 */
public class RowModel extends LifecycleObject
{
	/**
	 * Used to turn a column index into the identifier that is passed to
	 * TestDataSource.getTestValue.
	 */
	private ColumnConfig columns;
	
	//the list of rows in the model
	ObjectList rows;

	/**
	 * 
	 * Create a new instance for the specified configuration
	 * @param c The configuration
	 */
	public RowModel(ColumnConfig c)
	{
		columns = c;

		createRows();

	}

	@Override
	protected void release()
	{
		// Guarded so release runs only once. After it, rows is null and getRowCount or
		// getCellValue must not be called.
		if (this.isReleased2())
			return;

		super.release();

		if (rows != null)
		{
			rows.release();
			rows = null;
		}
	}


	/**
	 * Create the empty list of rows
	 */
	private void createRows()
	{
		rows = new ObjectList(1);

	}


	/**
	 * Get the number of rows in the model
	 * 
	 * @return The number of rows
	 */
	public int getRowCount()
	{
		return rows.size();

	}

	/**
	 * Get the value for the specified cell
	 * 
	 * @param row The index of the row
	 * @param colIndex The index of the column
	 * @return The value of the cell
	 */
	public Object getCellValue(int row, int colIndex)
	{
		TestDataSource tds = (TestDataSource) rows.get(row);

		if (tds == null)
			return null;

		TableColumn col = columns.getColumn(colIndex);

		if (col == null)
			return null;

		// Values are looked up by column identifier, not by header text.
		String name = col.getIdentifier().toString();

		// A row flagged as custom value shows null in every column.
		if (tds.isCustomValue())
			return null;

		return tds.getTestValue(name);
	}

	/**
	 * Get the rows from the model
	 * 
	 * @return The rows list
	 */
	public ObjectList getRows()
	{
		return rows;
	}

	/**
	 * Set the rows of the model
	 * 
	 * @param rows The model rows
	 */
	public void setRows(ObjectList rows)
	{
		this.rows = rows;
	}

}
