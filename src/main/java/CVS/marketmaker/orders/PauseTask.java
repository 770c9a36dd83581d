/*
 * Operation in the PAUSE phase that calls pauseEngine on the non-null OrderManager supplied when
 * the task was built.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class PauseTask extends Operation {
    final OrderManager strategy;

    public PauseTask(OrderManager strategy, StrategyParams params) {
        super(params, TaskPhase.PAUSE);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
    }

    @Override
	public void perform() {
        strategy.pauseEngine();
    }
}
