/*
 * Task posted by InactivityMonitor.scheduleLogout; when executed it starts a LogoutThread named
 * Forced Logout, which performs the monitor's forced logout on that thread.
 */
package CVS.util;

import java.util.Objects;

class ScheduleLogoutTask extends MonitorTask {
    final InactivityMonitor monitor;

    ScheduleLogoutTask(InactivityMonitor monitor) {
        super();
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    protected void execute() {
        LogoutThread thread = new LogoutThread(this, "Forced Logout");
        thread.start();
    }
}
