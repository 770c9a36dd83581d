/*
 * Scheduled job that copies a source BookLayer into a destination layer whenever the source is
 * pending, then notifies a LayerTarget. Each run first executes the tasks queued through
 * getTaskQueue, and it does this even while disabled; enable and disable only gate the copy.
 * cancelSafely releases the queue and drops all references.
 */
package CVS.book.proxy;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

public class LayerTransferTask
        extends ScheduledTask
{
    private LayerTarget target;
    private BookLayer source;
    private BookLayer destination;
    private TaskQueue taskQueue;
    private boolean enabled;

    public LayerTransferTask(BookLayer source, BookLayer destination, LayerTarget target)
    {
        this.source = source;
        this.destination = destination;
        this.target = target;

        taskQueue = new TaskQueue();

        enabled = true;
    }

    public void cancelSafely()
    {
        if(isCancelled())
            return;

        taskQueue.release();
        source = null;
        destination = null;
        target = null;

        super.cancelSafely();
    }

    public void execute()
    {
        taskQueue.runTasks();

        if (!enabled)
            return;

        try
        {
            // Locals protect against cancelSafely nulling the fields mid-run; after a cancel, the
            // run stops at the null check.
            BookLayer source = this.source;
            BookLayer destination = this.destination;
            LayerTarget target = this.target;

            if (source == null || destination == null || target == null)
                return;

            // Copy pending data into the destination layer and report a change of its market price
            if (source.isPending())
            {
                double before = destination.marketPrice;

                destination.copyFrom(source);

                double after = destination.marketPrice;
                target.refresh();

                // Double.compare treats two NaN prices as equal, so a change from NaN to NaN fires
                // no onValueChanged, while a change from 0.0 to -0.0 does fire it.
                if (Double.compare(before, after) != 0)
                    target.onValueChanged(before, after);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL: transfer data between layers");
        }
    }

    public void enable()
    {
        enabled = true;
    }

    public void disable()
    {
        enabled = false;
    }

    public BookEventListener getTaskQueue()
    {
        return taskQueue;
    }
}
