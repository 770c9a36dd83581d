package CVS.order.entry3;

import CVS.util.ScheduledTask;

/**
 * Task used to bring monitor window up to date on a timed basis.
 */
final class InstanceMonitorTask extends ScheduledTask {

    boolean pending;
    Object lock = new Object();

    InstanceMonitorTask() {
        pending = false;
    }

    @Override
    public void execute() {
        // pending is tested and cleared under one lock, so overlapping runs refresh at most once
        // per pending request.
        synchronized (lock) {
            if (!pending) {
                return;
            }
            OrderStatus.refreshMonitor();
            pending = false;
        }
    }

}
