/*
 * Scheduled task that, each time it runs, hands the wrapped runnable task to
 * SwingUtils.invokeLater instead of running it directly.
 */
package CVS.workspace;

import CVS.util.SwingUtils;

import java.util.Objects;

class DeferredTaskRunner extends CVS.util.ScheduledTask
{
    DeferredTaskRunner(WorkspacesPane parent, CVS.util.RunnableTask task)
    {
        super();
        this.task = task;
        // The pane is only null-checked, not kept.
        Objects.requireNonNull(parent);
    }

    @Override
    public void execute()
    {
        SwingUtils.invokeLater(this.task);
    }

    final CVS.util.RunnableTask task;
}
