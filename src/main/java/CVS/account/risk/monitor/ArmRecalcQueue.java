/*
 * Collects data rows whose worst-loss figures need refreshing and processes them in batches.
 * enqueue appends to pending. flush moves pending rows into processing under the pending list's
 * lock, then resets them, and processing is emptied at the end of each flush. When several rows
 * are flushed, the worker's QueueCallback calls back into resetWorstLossOf for each one.
 */
package CVS.account.risk.monitor;

class ArmRecalcQueue extends CVS.LifecycleObject
{	
    private CVS.collections.ObjectList pending;
    private CVS.collections.ObjectList processing;
    private CVS.util.Owner worker;

	public ArmRecalcQueue() 
	{
		pending = new CVS.collections.ObjectList();
		processing = new CVS.collections.ObjectList();
		worker = new CVS.util.Owner("ARM", new QueueCallback(this));
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;

        pending.release();
        processing.release();
        
        super.release();
	}

	public void enqueue(DataRow a) {
        pending.add(a);
    }

	public synchronized void flush() 
	{
        synchronized (pending)
        {
            processing.addAll(pending.getView());
            pending.clear();
        }
        if (processing.size() != 0)
        {
            // A single row is reset directly on the flushing thread instead of going through the
            // worker.
            if (processing.size() == 1)
            {
                resetWorstLossOf((DataRow)processing.first());
            } else {
                worker.execute(processing.getView());
            }
        }

        processing.clear();
    }

    final void resetWorstLossOf(DataRow a)
    {
        a.resetWorstLoss();
    }
}
