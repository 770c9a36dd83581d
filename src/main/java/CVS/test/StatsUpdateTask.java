/*
 * Scheduled refresh for the instances monitor dialog. When the scheduler fires, execute reposts
 * the task to the Swing event thread. There run reads total and free memory, updates the used and
 * allocated labels, sets the two difference labels from the owner's markUsed and markAllocated
 * fields and refreshes the class table. Any failure is reported instead of escaping onto the event
 * thread.
 */
package CVS.test;

import CVS.util.ErrorReporter;
import CVS.util.MemoryTool;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class StatsUpdateTask extends ScheduledTask
    implements Runnable
{
    final InstancesMonitorDialog owner;

    StatsUpdateTask(InstancesMonitorDialog owner)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        SwingUtils.invokeLater(this);
    }

    @Override
    public void run()
    {
        try {
            long allocated, used, allocDiff, usedDiff;

            allocated = MemoryTool.getTotalMemory();
            // Used memory is derived as total minus free, both read from MemoryTool.
            used = allocated - MemoryTool.getFreeMemory();

            owner.memUsedPanel.setValue(used);
            owner.memAllocatedPanel.setValue(allocated);

            allocDiff = used - (owner.markUsed - owner.markAllocated);
            usedDiff = allocated - owner.markUsed;

            owner.diffUsedPanel.setValue(allocDiff);
            owner.diffAllocatedPanel.setValue(usedDiff);

            owner.instanceTable.refresh();

        } catch(Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
}
