/*
 * Runnable task that makes the chart container lay out its components again.
 */
package CVS.chart;

import java.util.Objects;

class ReloadIndicatorsTask extends CVS.util.RunnableTask {
    final ChartContainer chart;

    ReloadIndicatorsTask(ChartContainer chart) {
        super();
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void execute() {
        chart.layoutComponents();
    }
}
