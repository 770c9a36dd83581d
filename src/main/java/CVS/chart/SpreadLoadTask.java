/*
 * A worker thread that builds a spread from an accepted NewSpreadDialog and loads it into the
 * owning SpreadChartPanel's chart pane with a new DataSource2. Auto update is turned off before a
 * different spread is loaded, but only when it is on, the chart is in drag-mode interaction and a
 * data source is shown.
 */
package CVS.chart;

import CVS.util.WorkerThread;

import java.util.Objects;

class SpreadLoadTask
extends WorkerThread {
    final NewSpreadDialog dialog;
    final SpreadChartPanel owner;

    SpreadLoadTask(SpreadChartPanel spreadChartPanel, String string, NewSpreadDialog newSpreadDialog) {
        super(string);
        this.dialog = newSpreadDialog;
        Objects.requireNonNull(spreadChartPanel);
        this.owner = spreadChartPanel;
    }

    @Override
    public void doWork() {
        SpreadDescriptor spreadDescriptor = this.dialog.buildSpread();
        // A null spread from the dialog loads nothing.
        if (spreadDescriptor != null) {
            SeriesDescriptor seriesDescriptor = this.owner.chartPane.getPricePanel();
            // the first spread of a window finds no chart shown yet
            if (this.owner.chartPane.getDataProvider() != null && this.owner.chartPane.getDataProvider().isAutoUpdate() && this.owner.chartPane.getChart().isDragModeInteraction() && seriesDescriptor.getDataSource() != null && !spreadDescriptor.equals(seriesDescriptor.getSpreadDescriptor())) {
                this.owner.chartPane.getDataProvider().setAutoUpdate(false);
            }
            // Loads the new spread with a fresh data source.
            this.owner.chartPane.loadSpreadChart(spreadDescriptor, new DataSource2(), true, true);
        }
    }
}
