/*
 * Operation in the INIT phase whose perform calls initEngine on the OrderManager given at
 * construction, which must not be null.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class InitTask extends Operation {
    final OrderManager strategy;

    public InitTask(OrderManager strategy, StrategyParams params) {
        super(params, TaskPhase.INIT);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
    }

    @Override
	public void perform() {
        strategy.initEngine();
    }
}
