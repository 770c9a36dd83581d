/*
 * Large operation that loads the PFChartSpec from a NewPFChartDialog into the container through
 * loadPfChart with a new DataSource2.
 */
package CVS.chart;

import java.util.Objects;

class SecondaryIndicatorTask extends CVS.util.LargeOperation {
    PFChartSpec series;
    final NewPFChartDialog source;
    final ChartContainer chart;

    SecondaryIndicatorTask(ChartContainer chart, boolean guiTest, NewPFChartDialog source) {
        super(guiTest);
        this.source = source;
        Objects.requireNonNull(chart);
        this.chart = chart;
        // Read from the dialog once, at construction.
        series = source.getContract();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {

        // load the series into the chart
        chart.loadPfChart(series, new DataSource2(), true, true);

    }

    @Override
    public void complete() {
    }
}
