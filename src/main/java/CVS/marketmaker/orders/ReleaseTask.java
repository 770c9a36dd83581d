/*
 * Operation in the RELEASE phase that calls releaseOrders on its OrderManager; DisposeTask shares
 * that phase but calls releaseResources.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class ReleaseTask extends Operation {
    final OrderManager strategy;

    public ReleaseTask(OrderManager strategy, StrategyParams params) {
        super(params, TaskPhase.RELEASE);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
    }

    @Override
	public void perform() {
        strategy.releaseOrders();
    }
}
