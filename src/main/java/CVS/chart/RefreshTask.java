/*
 * Worker thread that calls applySettings on its non-null chart container.
 */
package CVS.chart;

import java.util.Objects;

class RefreshTask extends CVS.util.WorkerThread {

    final ChartContainer chart;


    RefreshTask(ChartContainer chart, String name) {
        super(name);
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void doWork() {
        chart.applySettings();
    }
}
