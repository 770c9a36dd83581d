/*
 * Operation in the RESUME phase whose perform calls resumeEngine on the OrderManager, which the
 * constructor rejects if null.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class ResumeTask extends Operation {
    final OrderManager strategy;

    public ResumeTask(OrderManager strategy, StrategyParams params) {
        super(params, TaskPhase.RESUME);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
    }

    @Override
	public void perform() {
        strategy.resumeEngine();
    }
}
