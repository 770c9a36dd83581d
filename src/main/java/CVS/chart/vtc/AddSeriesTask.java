/*
 * Task that ChartBinding posts to the "Chart" context; executing it calls the owner's attachSeries
 * with the contract captured at construction. A null owner is rejected immediately.
 */
package CVS.chart.vtc;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class AddSeriesTask extends RunnableTask {

    private Contract series;

    final ChartBinding owner;

    public AddSeriesTask(ChartBinding owner, Contract series) {
        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
        this.series = series;
    }

    @Override
    public void execute() {
        this.owner.attachSeries(this.series);
    }

}
