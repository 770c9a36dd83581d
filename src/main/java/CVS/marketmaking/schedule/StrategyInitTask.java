/*
 * Defers Strategy.initialize to the MM-ST context, where the Strategy constructor submits this
 * task.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

class StrategyInitTask extends RunnableTask {
	final Strategy strategy;

	StrategyInitTask(Strategy strategy) {
		this.strategy = strategy;
	}

	@Override
	protected void execute() {
		strategy.initialize();
	}
}
