package CVS.algo.table;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * The model used for the algorithm table
 * 
 * 
 */
public class AlgorithmTableModel extends BaseTableModel
{
	// the columns model of the table
	private ColumnConfig columns;

	// the model associated with rows
	private RowModel model;

	/**
	 * Create a new instance
	 */
	public AlgorithmTableModel(ColumnConfig c)
	{
		columns = c;
        model = new RowModel(c);
        
		// This row always stays last. addRow inserts before it and AlgorithmTable enables buttons
		// only on the last row.
		model.getRows().add(new TestDataSource("Add Row") );
    	 
	}

	/**
	 * Reset all the data in the model
	 */
	public void reset()
	{

		// Initializes the columns only if they are not already initialized, then releases the
		// rows. After that the row model has a null row list.
		columns.initialize();

		model.release();
	}

	/**
	 * Returns the columns of the model
	 * 
	 * @return The column configuration
	 */
	public ColumnConfig getColumns()
	{
		return columns;
	}

	/**
	 * Get the number of rows in the model
	 * 
	 * @return The number of rows in the model
	 */
	@Override
	public int getRowCount()
	{
		return model == null ? 0 : model.getRowCount();
	}

	/**
	 * Get the number of columns in the model
	 * 
	 * @return The number of columns in the model
	 */
	@Override
	public int getColumnCount()
	{
		return columns.getColumnCount();
	}

	/**
	 * Get the name of the specified column
	 * 
	 * @param col The index of the column
	 * @return The name of the column
	 */
	@Override
	public String getColumnName(int col)
	{
		Object id = columns.getColumn(col).getIdentifier();

		// Identifiers are assumed to be strings, as ColumnConfig adds them.
		return (String) id;
	}

	/**
	 * Get the value of the specified cell
	 * 
	 * @param row The row index
	 * @param col The column index
	 * @return The value of the cell
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		return model.getCellValue(row, col);
	}

	/**
	 * Gets the index of the column identified by the specified id
	 * 
	 * @param id The id of the column
	 * @return The index of the column. -1 if the column was not found
	 */
	public int findColumnIndex(String id)
	{
		try
		{
			ColumnConfig colModel = columns;

			if (colModel == null)
				return -1;

			for (int i = 0; i < colModel.getColumnCount(); i++)
				if (colModel.getColumn(i).getIdentifier().toString().equals(id))
					return i;

			return -1;

		} catch (Throwable t)
		{
			ErrorReporter
					.report(t, getClass(), "ALGO - Get column for: " + id);
		}
		return -1;
	}

	/**
	 * Add a new row to the model, before the last row
	 */
	public void addRow()
	{
		TestDataSource tds = new TestDataSource();

		ObjectList rows = model.getRows();
		// Inserts before the final "Add Row" row, e.g. with 3 rows the new one goes to index 2.
		rows.insert(tds, rows.size()-1);
		model.setRows(rows);
	}

	/**
	 * Remove a existing row from the model
	 * 
	 * @param row The index of the row that should be removed
	 */
	public void removeRow(int row)
	{
		ObjectList rows = model.getRows();

		TestDataSource tds = null;
		if (rows.size() > 0)
			tds = (TestDataSource) rows.get(row);

		if (tds != null)
		{
			// Removes by identity, so another row holding equal data is not removed.
			rows.removeIdentity(tds);
			model.setRows(rows);
		}
	}

}
