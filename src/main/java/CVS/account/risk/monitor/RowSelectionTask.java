/*
 * Queued task that carries one row index captured at creation and, when run, passes it to the
 * tracker, which forwards it to its callback.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class RowSelectionTask extends CVS.util.RunnableTask
{
    final SelectionTracker tracker;
    private int row;

    public RowSelectionTask(SelectionTracker tracker, int row)
    {
        this.tracker = tracker;
        this.row = row;
        Objects.requireNonNull(tracker);
    }

	@Override
	public void execute()
	{
        tracker.notifyRowSelected(row);
    }
}
