/*
 * Runnable task that adds a comparison symbol with the given interval to the chart container; both
 * values are fixed at construction.
 */
package CVS.chart;

import java.util.Objects;

class SetIntervalTask extends CVS.util.RunnableTask {

    final String value;
    final int interval;
    final ChartContainer chart;

    SetIntervalTask(ChartContainer chart, String value, int interval) {
        super();
        this.value = value;
        this.interval = interval;
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    protected void execute() {
        chart.addComparisonSymbol(value, interval);
    }
}
