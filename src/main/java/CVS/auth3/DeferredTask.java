/*
 * Scheduled task that, when fired, hands its wrapped task to SwingUtils.invokeLater; the owner is
 * only null-checked and never stored.
 */
package CVS.auth3;

import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class DeferredTask extends ScheduledTask {
    private RunnableTask task;

    public DeferredTask(LoginStep owner, RunnableTask task) {
        Objects.requireNonNull(owner);
        this.task = task;
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(this.task);
    }
}
