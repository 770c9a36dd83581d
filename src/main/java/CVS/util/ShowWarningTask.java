/*
 * Task carrying the remaining seconds for a warning; InactivityMonitor.showWarning posts it when
 * called off the event thread, and execute calls showWarning with that count.
 */
package CVS.util;

import java.util.Objects;

class ShowWarningTask extends MonitorTask {
    final long seconds;
    final InactivityMonitor monitor;

    ShowWarningTask(InactivityMonitor monitor, long seconds) {
        super();
        this.seconds = seconds;
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    protected void execute() {
        monitor.showWarning(seconds);
    }
}
