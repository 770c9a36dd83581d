/*
 * Runnable task that builds one contract's chart into its PriceGrowthApi's chart cache;
 * PriceGrowthApi.requestChart submits it to the "ChartLoad" context.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

class ChartLoadTask extends RunnableTask {

    final Contract contract;
    final PriceGrowthApi owner;

    ChartLoadTask(PriceGrowthApi owner, Contract contract) {
        super();
        this.contract = contract;
        this.owner = owner;
        Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        owner.loadChartData(contract);
    }
}
