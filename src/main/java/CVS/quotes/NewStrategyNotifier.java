/*
 * Runnable task that, when executed on the context it is posted to, hands one strategy to the
 * manager's listener dispatch.
 */
package CVS.quotes;

import CVS.contract.Strategy;
import CVS.util.RunnableTask;

import java.util.Objects;

class NewStrategyNotifier extends RunnableTask {
	
	final Strategy strategy;
	final StrategyManager manager;

	NewStrategyNotifier(StrategyManager manager, Strategy session) {
		this.strategy = session;
		this.manager = Objects.requireNonNull(manager);
	}

	@Override
	protected void execute() {
		manager.notifyStrategyDefined(strategy);
	}

}
