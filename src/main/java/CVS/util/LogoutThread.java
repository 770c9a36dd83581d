/*
 * Worker thread whose doWork calls forcedLogout on the monitor held by its ScheduleLogoutTask,
 * outside the thread that started it.
 */
package CVS.util;

import java.util.Objects;

class LogoutThread extends WorkerThread {
    final ScheduleLogoutTask task;

    LogoutThread(ScheduleLogoutTask task, String threadID) {
        super(threadID);
        this.task = Objects.requireNonNull(task);
    }

    @Override
    public void doWork() {
        task.monitor.forcedLogout();
    }
}
