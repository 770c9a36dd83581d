/*
 * Task that has a MouseOverMonitor re-check its state when run, so an exit counts only if not
 * reversed meanwhile.
 */
package CVS.chainpanel;

import CVS.util.RunnableTask;

import java.util.Objects;

class MouseExitCheckTask extends RunnableTask {

    final MouseOverMonitor monitor;

    MouseExitCheckTask(final MouseOverMonitor monitor) {
        super();
        Objects.requireNonNull(monitor);
        this.monitor = monitor;
    }

    @Override
    public void execute() {
        monitor.maybeNotifyExited();
    }
}
