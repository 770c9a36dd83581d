package CVS.chart.table;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

/**
 * This class is a handler for copying data from a {@link SortableTable} to the
 * system clipboard.
 */
class TableClipboardHandler extends LifecycleObject {
	
	/** The table we use in this copy */
	private SortableTable table;
	
	/** The rows we are using in this copy */
	private int[] rows;
	
	/** The columns we are using in this copy */
	private int[] columns;	

	
	/**
	 * Create new TableClipboardHandler with an existing table to be used
	 * @param table the Table with the data we want to copy
	 */	
	public TableClipboardHandler(SortableTable table){
		// we need to create our row and column lists.  In this
		// case we just use every row and column in the table
		this.table = table;
		// With no explicit selection every row and column index is listed. A table with zero rows
		// or columns gives empty arrays, which buildTsv also treats as "all".
		rows = new int[table.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		columns = new int[table.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = i;
		}	
	}
	
	/**
	 * Create new TableClipboardHandler with an exist table and 
	 * based on specific rows and col
	 * @param table the SortableTable
	 * @param rows the rows to copy
	 * @param columns the columns to copy	 
	 */
	public TableClipboardHandler(SortableTable table, int[] rows, int[] columns)
	{
		this.table = table;
		// The arrays are stored as given, not copied. Null or empty means all rows or all columns
		// when the TSV is built.
		this.rows = rows;
		this.columns = columns;	
	}

	/**
	 *  Release the resources of the object
	 *  e.g. set all objects to NULL
	 */
	@Override
	public void release(){
		// Guarded so that a second release does nothing. The fields are cleared before the parent
		// release runs.
		if(!isReleased2()){
			table = null;
			rows = null;
			columns = null;
			super.release();
		}
	}
	
	
	/**
	 * Method to place the TSV data on the clip board.
	 */
	public void copyToClipboard(){
		try {
			// create our transferrable data object and set the clipboard to that object
			TsvTransferable transfer =
				new TsvTransferable(this, table, rows, columns);
			// The transferable is both the contents and the owner, so lostOwnership goes to it.
			// Any exception is reported rather than thrown.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transfer, transfer);
		} catch (Exception ex){
			ErrorReporter.report(ex, getClass(), "Populating the clipboard with the data");
		}					
	}

	/**
	 * Method to create a transferable holding the TSV data.
	 * 
	 * @return A transferable with the tab delimited values of the table.
	 */
	public Transferable createTransferable() {
		// The TSV text is built now from the table's current state and does not follow later
		// changes.
		return new TsvTransferable(this, table, rows, columns);
	}

}
