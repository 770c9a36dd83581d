/*
 * Scheduled task that hands the manager's pending notifications to processNotifications, but only
 * on runs where the notification queue holds at least one entry.
 */
package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CacheRefreshTask extends ScheduledTask {
    final PositionsManager manager;

    CacheRefreshTask(PositionsManager manager2) {
        Objects.requireNonNull(manager2);
        this.manager = manager2;
    }

    @Override
    public void execute() {
        if (this.manager.notificationQueue.size() > 0) {
            this.manager.processNotifications();
        }
    }
}
