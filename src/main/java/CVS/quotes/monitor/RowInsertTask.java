package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.contract.lookup.ContractList;
import CVS.util.WorkerThread;

import java.util.Vector;

/**
 * A worker task that inserts a list of contracts into the quote table.
 */
class RowInsertTask extends WorkerThread
{
	/**
	 * Constructor.
	 * @param owner The enclosing monitor panel instance.
	 * @param table The table.
	 * @param model The table model.
	 * @param sourceIdx The anchor row index that will be replaced; a negative value appends after the last non-empty row.
	 * @param contracts A list of contracts to be inserted.
	 */
	public RowInsertTask(QuoteMonitorPanel owner, QuoteTable table, QuoteTableModel model, int sourceIdx,
	  ContractList contracts)
	{
		super();
		// The owner is null-checked but never stored. A null contracts list throws here. The list
		// is copied into an array, so later changes to the list do not affect this insert.
		if (owner == null) throw new NullPointerException();
		this.rowHandler = table;
		this.rowModel = model;
        this.insertIndex = sourceIdx;
        this.rowValues = new Contract[contracts.size()];
        for (int i = 0; i < contracts.size(); i++)
        {
	        this.rowValues[i] = contracts.getItem(i);        
        } //for i
	}
	
	private QuoteTable rowHandler;
	private QuoteTableModel rowModel;
    private Contract[] rowValues;
    private int insertIndex;
	
	@Override
	public void markFinished()
	{
		// A second call returns early, so references are dropped only once.
		if (this.isFinished()) return;
		this.rowHandler = null;
		this.rowModel = null;
		for (int i = 0; i < rowValues.length; i++)
		{
			rowValues[i] = null;
		}
		rowValues = null;
		super.markFinished();
	}
	
	@Override
	public void doWork()
    {
        // An empty contract list leaves the table untouched, including the anchor row.
        if(rowValues.length == 0) return;
        if (insertIndex < 0)
        {
            // Add rows at the end of the table.
            Vector<QuoteRow> quoteRows = this.rowModel.getRows();
            // With a negative index, the anchor becomes the first of the trailing empty rows. For
            // example, 10 rows whose last 3 are empty give index 7, and a table of only empty rows
            // gives 0.
            insertIndex = quoteRows.size();
            // Skip the empty rows at the table's end.
            for (int i = quoteRows.size() - 1; i >= 0; i--)
            {
                if (quoteRows.elementAt(i).isEmpty()) 
                {
                	insertIndex--;
                } //if
                else 
                {
                	break;
                }
            } //for i
        } //if
        // We have to replace the anchor row.
        this.rowHandler.getCellEditor(insertIndex, 0).cancelCellEditing();
        // Always clear the anchor row values.
        this.rowModel.clearRow(insertIndex);
        // Add the new rows starting with the anchor one.
        for(int i = 0; i < rowValues.length; i++)
        {
            // Null entries become blank rows at their position, so gaps in the list are kept in
            // the table.
            if(rowValues[i] == null)
            {
                this.rowModel.insertRow(insertIndex + i);
            } //if
            else
            {
                this.rowModel.insertContract(insertIndex + i - 1, rowValues[i]);
            } //else
        } //for i
        // Select the first line.
        this.rowHandler.selectRowSafely(insertIndex);
    } //doWork
}
