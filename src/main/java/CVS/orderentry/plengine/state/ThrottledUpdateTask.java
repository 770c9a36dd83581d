/*
 * Timer task that runs its PlUpdater's update unless less than 50 ms have passed since the
 * previous run finished; the time is taken after the update returns, and starts at zero so the
 * first run goes ahead.
 */
package CVS.orderentry.plengine.state;

import CVS.util.ScheduledTask;

class ThrottledUpdateTask extends ScheduledTask {
    final PlUpdater updater;

    private long lastRunMillis;

    public ThrottledUpdateTask(PlUpdater updater) {
        super();

        this.updater = updater;
    }

    @Override
    public void cancelSafely() {
        if (isCancelled()) {
            return;
        }

        super.cancelSafely();
    }

    @Override
    public void execute() {
        if ((System.currentTimeMillis() - lastRunMillis) < 50) {
            return;
        }

        updater.runUpdate();
        lastRunMillis = System.currentTimeMillis();
    }
}
