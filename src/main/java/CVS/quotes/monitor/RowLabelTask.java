package CVS.quotes.monitor;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Worker that reads the label of rowIndex from the owner's tabs and selects the row with that name
 * in model.
 */
class RowLabelTask extends WorkerThread
{
    /**
     * The row index this task reads from.
     */
    final int rowIndex;

    /**
     * The data model this task reads from.
     */
    final QuoteMonitorPanel model;

    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    RowLabelTask(QuoteTablePanel owner, String name, int rowIndex, QuoteMonitorPanel model)
    {
        super(name);
        this.rowIndex = rowIndex;
        this.model = model;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void doWork()
	{
		String name = owner.tabs.getTitleAt(rowIndex);
		model.selectRowByName(name);
	}
}
