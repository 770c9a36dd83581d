package CVS.algo.table;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import ui.table.header.ColumnHeaderTable;

/**
 * 
 * Handle the hidden button columns in the {@link AlgorithmTable}
 * 
 * 
 */
public class HiddenButtonColumns extends ColumnHeaderTable
{
	/**
	 * These must match the identifiers given in ColumnConfig, or the lookup below fails.
	 */
	private String hiddenColumns[] = { "Remove button", "Start button",
			"Stop button", "Edit button", };

	/**
	 * Create the column header for the specified {@link SortableTable}
	 * 
	 * @param table The table that owns the column headers
	 * @param fm The columns filter model
	 */
	public HiddenButtonColumns(SortableTable table, FilterManager fm)
	{
		super(table, fm);

		this.setReorderingAllowed(false);

		hideButtonColumns(table);
	}

	/**
	 * Hide the button columns from the created menu
	 * 
	 * @param table The table that owns the columns
	 */
	private void hideButtonColumns(SortableTable table)
	{
		try
		{
			for (int i = 0; i < hiddenColumns.length; i++)
			{
				String id = hiddenColumns[i];

				// getColumnIndex throws for an unknown identifier. The catch then ends the loop,
				// so the columns after it stay checked.
				int ch = table.getColumnModel().getColumnIndex(id);
				// Unchecks the button columns in the header menu.
				this.setChecked(ch, false);
			}
		} catch (Exception e)
		{
			ErrorReporter.report(e, getClass());
		}
	}
}
