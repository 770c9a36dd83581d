/*
 * A timer job that, on each run, asks its cache to drop entries left idle too long.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

class CacheSweepTask extends ScheduledTask {
    final ChartCache2 viewer;
    CacheSweepTask(ChartCache2 viewer) {
        this.viewer = viewer;
    }

    @Override
    public void execute() {
        viewer.evictExpired();
    }
}
