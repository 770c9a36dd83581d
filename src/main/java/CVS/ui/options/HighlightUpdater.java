/*
 * Holds the state shared between producers and the batch step: a queue filled by enqueueUpdate, a
 * list of the updates that survive a batch, and a ResizableBuffer marking touched positions.
 * enqueueUpdate starts a worker thread on first use before pushing. drainUpdates runs in two
 * passes, first popping updates to find the row and column extents and handle resets, then marking
 * positions and issuing requestCell calls under the controller's lock. release stops the worker,
 * then frees the buffer, list and queue.
 */
package CVS.ui.options;

import java.util.Iterator;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.collections.ResizableBuffer;
import CVS.util.ErrorReporter;

/**
 * Takes highlight updates from a queue and turns them into cell requests on the controller.
 * enqueueUpdate pushes updates and drainUpdates drains them in batches.
 */
class HighlightUpdater extends LifecycleObject
{
    /**
     * Counts constructed updaters so each gets a distinct id for its worker thread name.
     */
    private static int instanceCount = 0;

    private int instanceId;

    private HighlightController owner;

    private Queue2 queue;

    /**
     * Updates from the current batch that come after its last reset; cleared after each completed
     * batch.
     */
    private ObjectList pendingUpdates;

    /**
     * Marks which row and column positions a batch touches; cleared after the requests are issued.
     */
    private ResizableBuffer grid;

    /**
     * Volatile so the unsynchronized null checks in startWorker and stopWorker see writes made
     * under the lock by other threads.
     */
    private volatile HighlightWorker worker;

    public HighlightUpdater(HighlightController owner)
    {
        this.instanceId = HighlightUpdater.instanceCount++;
        this.owner = owner;
        this.queue = new Queue2();
        this.pendingUpdates = new ObjectList();
        this.grid = new ResizableBuffer();
    }

    @Override
    public void release()
    {
        if(isReleased2())
            return;

        // The worker is asked to stop before the queue and buffers are freed.
        stopWorker();
        grid.release();
        pendingUpdates.release();
        queue.destroy();

        owner = null;

        super.release();
    }

    /**
     * Ignored after release; the worker is started before the push, so a worker exists for every
     * pushed update.
     */
    protected void enqueueUpdate(HighlightUpdate q)
    {
        if(isReleased2())
            return;
        startWorker();
        queue.push(q);
    }

    /**
     * Returns true when a reset or at least one pending update was applied, false when released,
     * when nothing applicable was popped, or when an error struck before either.
     */
    boolean drainUpdates()
    {
        if(isReleased2())
            return false;

        boolean anyProcessed = false;

        try
        {
            int rowAmount = 0;
            int colAmount = 0;
            boolean columnUpdate = false;
            boolean reset = false;
            // Caps one call at 1000 pops; anything left in the queue waits for the next call.
            int maxToProcess = 1000;

            while(queue.size() > 0 && maxToProcess-- > 0)
            {
                HighlightUpdate q = (HighlightUpdate) queue.pop();

                // getColumn holds the row here, so rowAmount becomes one past the highest row and
                // colAmount the widest mask; row 5 with length 10 gives rowAmount 6 and colAmount
                // 10.
                if(q instanceof QuoteUpdate)
                {
                    QuoteUpdate qu = (QuoteUpdate) q;
                    rowAmount = Math.max(rowAmount, qu.getColumn() + 1);
                    colAmount = Math.max(colAmount, qu.getLength());
                    pendingUpdates.add(q);
                }
                else if(q instanceof GreekUpdate)
                {
                    GreekUpdate gu = (GreekUpdate) q;
                    rowAmount = Math.max(rowAmount, gu.getColumn() + 1);
                    colAmount = Math.max(colAmount, gu.getLength());
                    pendingUpdates.add(q);
                }
                else if(q instanceof GreekColumnUpdate)
                {
                    // Here getColumn is taken as the row count as is, without the plus one above;
                    // the flag makes the second pass skip GreekUpdate entries in this batch.
                    GreekColumnUpdate gc = (GreekColumnUpdate) q;
                    rowAmount = Math.max(rowAmount, gc.getColumn());
                    colAmount = Math.max(colAmount, gc.getLength());
                    columnUpdate = true;
                    pendingUpdates.add(q);
                }
                else if(q instanceof ResetUpdate)
                {
                    // A reset drops everything gathered so far in this batch, extents included, so
                    // only updates popped after the last reset are applied.
                    pendingUpdates.clear();
                    rowAmount = 0;
                    colAmount = 0;
                    columnUpdate = false;
                    reset = true;
                }
            }

            if(reset)
            {
                // Clearing runs before the surviving updates are applied below, so their requests
                // are not wiped.
                this.owner.clearCells();
                anyProcessed = true;
            }

            if(pendingUpdates.size() > 0)
            {
                // Sizes the buffer to the batch extents before any position is marked.
                grid.ensureCapacity(rowAmount, colAmount);

                for(Iterator<HighlightUpdate> it = pendingUpdates.iterator(); it.hasNext();)
                {
                    HighlightUpdate q = it.next();
                    if(q instanceof QuoteUpdate)
                    {
                        QuoteUpdate qu = (QuoteUpdate) q;
                        int col = qu.getColumn();
                        // Marks a position for every set bit below the mask length; row 5 with
                        // bits 2 and 7 marks (5,2) and (5,7).
                        for(int i = 0; i < qu.getLength(); i++)
                        {
                            if(qu.isBitSet(i))
                            {
                                grid.store(col, i);
                            }
                        }
                    }
                    else if(q instanceof GreekUpdate)
                    {
                        // Skipped whenever a GreekColumnUpdate survived in the same batch.
                        if(!columnUpdate)
                        {
                            GreekUpdate gu = (GreekUpdate) q;
                            int col = gu.getColumn();
                            for(int i = 0; i < gu.getLength(); i++)
                            {
                                if(gu.isBitSet(i))
                                {
                                    grid.store(col, i);
                                }
                            }
                        }
                    }
                    else if(q instanceof GreekColumnUpdate)
                    {
                        GreekColumnUpdate gu = (GreekColumnUpdate) q;
                        // Two passes over the mask: count the set bits to size the array, then
                        // collect their indexes, so bits 1 and 4 give {1, 4}.
                        int t = 0;
                        for(int i = 0; i < gu.getLength(); i++)
                        {
                            if(gu.isBitSet(i))
                            {
                                t++;
                            }
                        }
                        int[] updatedCols = new int[t];
                        int colPos = 0;
                        for(int i = 0; i < gu.getLength(); i++)
                        {
                            if(gu.isBitSet(i))
                            {
                                updatedCols[colPos] = i;
                                colPos++;
                            }
                        }

                        // Marks every row below rowAmount in each collected column.
                        for(int i = 0; i < rowAmount; i++)
                        {
                            for(int j = 0; j < updatedCols.length; j++)
                            {
                                int col = updatedCols[j];
                                grid.store(i, col);
                            }
                        }
                    }
                }

                // Holding the controller's lock keeps these requests from interleaving with its
                // refreshCells scan, which locks the same object.
                synchronized(this.owner.getLock())
                {
                    for(int i = 0; i < rowAmount; i++)
                    {
                        for(int j = 0; j < colAmount; j++)
                        {
                            // Only marked positions inside rowAmount by colAmount are requested.
                            if(grid.covers(i, j))
                            {
                                this.owner.requestCell(i, j);
                            }
                        }
                    }
                }

                // Resets the buffer and list for the next batch; not reached when an exception is
                // thrown above.
                grid.clear();
                pendingUpdates.clear();

                anyProcessed = true;
            }
        }
        catch(Throwable e)
        {
            // Failures are reported rather than thrown, so the return value reflects only work
            // completed before the error.
            ErrorReporter.report(e, this.getClass(), "AO - process the highlight updates");
        }

        return anyProcessed;
    }

    /**
     * Double-checked: the outer test avoids locking once a worker exists, the inner one stops two
     * threads from each starting a worker.
     */
    private void startWorker()
    {
        if(worker == null)
        {
            synchronized(this)
            {
                if(worker == null)
                {
                    // The thread name carries this updater's instance id.
                    worker = new HighlightWorker(this, "AOHF[" + instanceId + "]");
                    worker.start();
                }
            }
        }
    }

    /**
     * Same double-checked pattern; clearing the field lets a later enqueueUpdate start a fresh
     * worker if this updater is not released.
     */
    final void stopWorker()
    {
        if(worker != null)
        {
            synchronized(this)
            {
                if(worker != null)
                {
                    worker.requestStop();
                    worker = null;
                }
            }
        }
    }
}
