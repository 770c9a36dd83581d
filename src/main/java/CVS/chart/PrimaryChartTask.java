/*
 * Chart load task whose build step applies its descriptor, the base task's data source, the mode
 * flags and saveState2 to the chart, then refreshes the chart frame when there is one. Waiting for
 * the busy flag, building and finishing come from ChartLoadTask.
 */
package CVS.chart;

import java.awt.Component;
import java.util.Objects;

class PrimaryChartTask extends ChartLoadTask {
    private ChartDescriptor descriptor2;
    /**
     * Passed only to applyChart; the saveState given to the base task is separate.
     */
    boolean saveState2;
    final ChartContainer chart2;
    public PrimaryChartTask(ChartContainer chart, Component component, String name, boolean readOnly, boolean replace, boolean saveState, ModeFlags options, ChartDescriptor descriptor, DataSource2 dataSource2, boolean saveState2) {
        super(chart,  component, name, readOnly, replace, saveState, dataSource2, options);
        Objects.requireNonNull(chart);
        this.chart2 = chart;
        this.descriptor2 = descriptor;
        this.saveState2 = saveState2;
    }

    @Override
    protected void buildChart(ModeFlags options) {
        chart2.applyChart(this.descriptor2, getDataSource(),  options, this.saveState2);
        ChartPanelModel model = chart2.getFrame();
        if (model != null) {
            model.refresh();
        }
    }
}
