/*
 * Disposable whose dispose applies the container's own chart settings module to the container
 * again.
 */
package CVS.chart;

import CVS.tabs.Disposable;

import java.util.Objects;

class RefreshListener implements Disposable {
    final ChartContainer chart;

    RefreshListener(ChartContainer chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void dispose() {
        chart.applyChartSettings(chart.getChartSettingsModule());
    }
}
