/*
 * Turns table selection events into row-selected callbacks, dropping repeats and delaying clears.
 * For a selected row that differs from the last one, handleSelectionChange queues a
 * RowSelectionTask on the default context. An empty selection only marks a pending clear with a
 * timestamp. DebounceTask runs every 100 ms and calls postClearSelection, which reports -1 only
 * once the selection has been empty for at least 100 ms. A brief deselect between two selections
 * therefore produces no clear. lastRow, pending and pendingSince are changed under the tracker's
 * monitor.
 */
package CVS.account.risk.monitor;

class SelectionTracker extends CVS.LifecycleObject
{
    private TrackerSelectionListener selectionListener;
    private RowSelectionCallback callback;
    private DebounceTask debounceTask; // debounce
    private AccountTable table;
    private int lastRow;
    private boolean pending;
    private long pendingSince;

    public SelectionTracker(AccountTable table, RowSelectionCallback callback)
    {
        this.table = table;
		this.callback = callback;
		// Starting at -1 means the first real selection, row 0 or above, is always reported.
		this.lastRow = -1;
		debounceTask = new DebounceTask(this);  // debounce
        CVS.util.TimerRegistry.getInstance().getDefaultGroup().attachRepeating(debounceTask, 100, 100);
		selectionListener = new TrackerSelectionListener(this);
		table.getSelectionModel().addListSelectionListener(selectionListener);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;

        table.getSelectionModel().removeListSelectionListener(selectionListener);

		selectionListener = null;
		debounceTask.cancelSafely();
		this.table = null;
		this.callback = null;
		
		super.release();
	}

    final void handleSelectionChange()
    {
        int sr = table.getSelectedRow();
        if (sr < 0)
        {
            synchronized (this)
            {
                pending = true;
                pendingSince = System.currentTimeMillis();
            }
            return;
        }

        synchronized (this)
        {
            pending = false;
            if (sr == lastRow) return;
            lastRow = sr;
        }

        CVS.util.ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new RowSelectionTask(this, sr));
    }

    final void postClearSelection()
    {
        // An unlocked read skips the lock when nothing is pending; pending is re-read under the
        // lock before acting.
        if (!pending) return;
        synchronized (this)
        {
            if (!pending) return;
            // For a clear marked at t=1000, a tick at t=1050 returns and one at t=1100 or later
            // reports -1. Resetting lastRow lets the same row be reported again after the clear.
            if ((System.currentTimeMillis() - pendingSince) < 100) return;
            pending = false;
            lastRow = -1;
        }

        CVS.util.ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new RowSelectionTask(this, -1));
	}

    final void notifyRowSelected(int sr)
    {
        if (callback == null) return;
        callback.onRowSelected(sr);
    }
}
