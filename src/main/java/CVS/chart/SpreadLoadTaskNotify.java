package CVS.chart;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Background work that reloads the spread the owner's chart shows after a contract changed, and
 * does nothing when the chart shows no spread.
 */
class SpreadLoadTaskNotify extends WorkerThread {
    final SpreadChartPanel owner;

    SpreadLoadTaskNotify(SpreadChartPanel owner, String name) {
        super(name);
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {
        SeriesDescriptor seriesDescriptor = this.owner.chartPane.getPricePanel();
        SpreadDescriptor spreadDescriptor = (seriesDescriptor == null) ? null : seriesDescriptor.getSpreadDescriptor();
        if (spreadDescriptor != null) {
            this.owner.chartPane.loadSpreadChart(spreadDescriptor, new DataSource2(), true, true);
        }
    }
}
