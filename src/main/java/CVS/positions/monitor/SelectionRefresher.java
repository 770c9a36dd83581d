/*
 * Periodic task that merges selection changes. markChanged only sets a flag, and execute, run
 * repeatedly by the default task group with 500L for both timing arguments, calls the
 * SelectionUpdater once per run when the flag was set. cancelSafely stops the updater before
 * cancelling.
 */
package CVS.positions.monitor;

import CVS.util.ScheduledTask;
import CVS.util.TaskSchedulerHolder;

import java.util.Objects;

class SelectionRefresher extends ScheduledTask
{
    private boolean changed = false;
    private SelectionUpdater updater;
    
    public SelectionRefresher(SelectionMonitor monitor)
    {
        super();
        
        Objects.requireNonNull(monitor);
        updater = new SelectionUpdater(monitor);
        
        var s = TaskSchedulerHolder.getInstance();
        var taskGroup = s.getDefaultGroup();
        taskGroup.attachRepeating(this, 500L, 500L);
    }
    
    @Override
    public void cancelSafely()
    {
        if (isCancelled())
            return;
        
        updater.stop();
        super.cancelSafely();
    }
    
    @Override
    public void execute()
    {
        if (isCancelled())
            return;
        
        if (changed)
        {
            changed = false;
            updater.update();
        }
    }
    
    public void markChanged()
    {
        changed = true;
    }
}
