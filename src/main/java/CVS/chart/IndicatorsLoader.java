/*
 * Loads indicator templates into a chart. prepare takes the chart pane's groups and builds an
 * IndicatorsDialog around them, doWork loads the dialog's template and applies the groups to the
 * pane, and complete rebuilds the status items and the scroll range. Each step reports its own
 * failures instead of throwing.
 */
package CVS.chart;

import java.util.Objects;

class IndicatorsLoader extends CVS.util.LargeOperation {

    private ChartGroups indicators;
    private IndicatorsDialog indicatorSet;
    final ChartContainer chart;

    IndicatorsLoader(ChartContainer chart) {
        super();
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    public void prepare() {
        try {
            indicators = chart.chartPane.getGroups();

            indicatorSet = new IndicatorsDialog(
                    indicators,
                    chart.chartPane,
                    (byte) 0,
                    false);

        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "load default indicators");
        }
    }

    @Override
    public void doWork() {
        // If prepare failed, indicatorSet is null and the next call throws; that is reported and
        // the finally block still runs.
        try {

            // load any included Indicator Templates
            indicatorSet.loadTemplate();

            // apply the groups to the chart
            chart.chartPane.setGroups(indicators);

        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "load default indicators");
        } finally {
            // The dialog is destroyed and the groups released whether doWork succeeded or not.
            try {
                // release
                if (indicatorSet != null) {
                    indicatorSet.destroy();
                }
                // On success, the groups are released only after setGroups() has applied them.
                if (indicators != null) {
                    indicators.releaseGroups();
                }
            } catch (Throwable t) {
                CVS.util.ErrorReporter.report(t, getClass(), "load default indicators");
            }
        }
    }


    @Override
    public void complete() {
        try {
            chart.rebuildStatusItems();
            chart.updateScrollRange();
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "load default indicators");
        }
    }
}
