/*
 * Adapts a chart container to ChartProvider; getProvided asks the container's chart pane for its
 * bounds provider on each call.
 */
package CVS.chart;

import CVS.chart.vtc.ChartProvider;

import java.util.Objects;

class ChartModelProvider implements ChartProvider {

    final ChartContainer chart;

    ChartModelProvider(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public BoundsProvider getProvided() {
        return chart.getChartPane().getBoundsProvider();
    }

}
