package CVS.chart.vtc;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task for detaching trackers for a contract from the chart listener.
 */
class RemoveSeriesTask extends RunnableTask {

    private Contract series;

    final ChartBinding owner;

    public RemoveSeriesTask(ChartBinding owner, Contract series) {
        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
        this.series = series;
    }

    @Override
    public void execute() {
        // Also removes the contract's tracker and notifies the owner through detachSeries().
        this.owner.detachSeries(this.series);
    }

}
