/*
 * Task that closes the monitor's reason dialog; InactivityMonitor.dismissReasonDialog posts it
 * through SwingUtils.invokeLater when called off the event thread.
 */
package CVS.util;

import java.util.Objects;

class HideReasonTask extends MonitorTask {
    final InactivityMonitor monitor;

    HideReasonTask(InactivityMonitor monitor) {
        super();
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    protected void execute() {
        monitor.dismissReasonDialog();
    }
}
