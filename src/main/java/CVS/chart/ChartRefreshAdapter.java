/*
 * Scheduled task that makes its chart flush the pending point each time it runs.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ChartRefreshAdapter extends ScheduledTask {
    final AbstractChart chart;

    /**
     * The chart must be non-null, otherwise construction throws.
     */
    ChartRefreshAdapter(AbstractChart chart) {
        super();
        this.chart = Objects.requireNonNull(chart);
    }

    @Override
    public void execute() {
        chart.flushPendingPoint();
    }
}
