/*
 * Stores a non-null strategy and runs its performStop method only at execute time, letting the
 * call sit in a task queue.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Calls the strategy's performStop() method.
 */
class StrategyPauseTask extends RunnableTask {

	final Strategy strategy;

	StrategyPauseTask(Strategy strategy) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
	}

	@Override
	protected void execute() {
		strategy.performStop();
	}
}
