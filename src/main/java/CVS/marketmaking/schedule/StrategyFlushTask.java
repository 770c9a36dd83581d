/*
 * Keeps a strategy reference, rejected if null, and calls performResume on it only when the task
 * is executed.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Calls the strategy's performResume() method.
 */
class StrategyFlushTask extends RunnableTask {

	final Strategy strategy;

	StrategyFlushTask(Strategy strategy) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
	}

	@Override
	protected void execute() {
		strategy.performResume();
	}
}
