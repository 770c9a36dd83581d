/*
 * Runnable task that stores an owning filter pane plus a start and end time and, when executed,
 * hands that pair to the pane's updateHours.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class SurfaceUpdateTask extends RunnableTask
{
    final long start;
    final long end;
    final TimeBasedFilterPane owner;

    SurfaceUpdateTask(TimeBasedFilterPane owner, long start, long end)
    {
        this.start = start;
        this.end = end;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        this.owner.updateHours(this.start, this.end);
    }
}
