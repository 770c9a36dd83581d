package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Hourly task of a chart data manager: writes the loaded bars to the chart cache.
 */
class CacheSaveTask extends ScheduledTask {
    final ChartDataManager owner;

    CacheSaveTask(ChartDataManager owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.saveToCache();
    }
}
