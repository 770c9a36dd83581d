/*
 * Scheduled task whose every run calls report on the EdtMonitor it was built with.
 */
package CVS.util;

import java.util.Objects;

class ReportTask extends ScheduledTask {
    final EdtMonitor monitor;

    ReportTask(EdtMonitor monitor) {
        super();
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    public void execute() {
        monitor.report();
    }
}
