/*
 * Large operation that loads the chart described by a new-chart dialog into the container with a
 * new DataSource2; prepare and complete do nothing.
 */
package CVS.chart;

import java.util.Objects;

class PrimaryIndicatorTask extends CVS.util.LargeOperation {
    private ChartDescriptor indicatorList;
    final NewChartDialog source;
    final ChartContainer chart;

    PrimaryIndicatorTask(ChartContainer chart, boolean guiTest, NewChartDialog source) {
        super(guiTest);
        this.source = source;
        Objects.requireNonNull(chart);
        this.chart = chart;
        // The dialog builds its chart here, at construction, before doWork runs.
        indicatorList = source.buildChart();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        // load the series into the chart
        chart.loadChart(indicatorList, new DataSource2(), true, true);
    }

    @Override
    public void complete() {
    }
}
