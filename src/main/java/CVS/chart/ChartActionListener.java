package CVS.chart;

import java.util.Objects;

class ChartActionListener implements ChartAction {
    final ChartContainer chart;

    ChartActionListener(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void onAction() {
        // Each action scrolls the chart to its latest data.
        chart.scrollToLatest();
    }
}
