/*
 * Task that closes the monitor's warning dialog; InactivityMonitor.dismissWarning posts it through
 * SwingUtils.invokeLater when called off the event thread.
 */
package CVS.util;

import java.util.Objects;

class DismissWarningTask extends MonitorTask {
    final InactivityMonitor monitor;

    DismissWarningTask(InactivityMonitor monitor) {
        super();
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    protected void execute() {
        monitor.dismissWarning();
    }
}
