/*
 * Wraps a strategy, checked non-null when built, so that releaseCalculator runs only when execute
 * is later invoked on the task.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Calls the strategy's releaseCalculator() method.
 */
class StrategyResetTask extends RunnableTask {

	final Strategy strategy;

	StrategyResetTask(Strategy strategy) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
	}

	@Override
	protected void execute() {
		strategy.releaseCalculator();
	}
}
