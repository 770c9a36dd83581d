/*
 * Task that shows the monitor's reason dialog; InactivityMonitor.showReasonDialog posts it through
 * SwingUtils.invokeLater when called off the event thread.
 */
package CVS.util;

import java.util.Objects;

class ShowReasonTask extends MonitorTask {
    final InactivityMonitor monitor;

    ShowReasonTask(InactivityMonitor monitor) {
        super();
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    protected void execute() {
        monitor.showReasonDialog();
    }
}
