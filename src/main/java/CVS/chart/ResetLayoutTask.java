/*
 * Runnable task that removes every component from the chart container, sets a new BorderLayout and
 * revalidates the container.
 */
package CVS.chart;

import java.awt.BorderLayout;
import java.util.Objects;

class ResetLayoutTask extends CVS.util.RunnableTask {

    final ChartContainer chart;

    ResetLayoutTask(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void execute() {
        chart.removeAll();
        chart.setLayout(new BorderLayout());
        chart.revalidate();
    }
}
