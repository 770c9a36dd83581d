/*
 * Operation in the RELEASE phase that calls releaseResources on its OrderManager; ReleaseTask
 * shares that phase but calls releaseOrders instead.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class DisposeTask extends Operation {
    final OrderManager strategy;

    public DisposeTask(OrderManager strategy, StrategyParams params) {
        super(params, TaskPhase.RELEASE);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
    }

    @Override
	public void perform() {
        strategy.releaseResources();
    }
}
