/*
 * Action callback tied to one non-null chart container; each triggered action calls scrollToLatest
 * on that chart.
 */
package CVS.chart;

import CVS.ComponentsV2.ActionCallback;

import java.util.Objects;

class ChartActionListener implements ActionCallback {
    final ChartContainer chart;

    ChartActionListener(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void onAction() {
        chart.scrollToLatest();
    }
}
