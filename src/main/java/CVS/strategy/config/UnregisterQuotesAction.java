package CVS.strategy.config;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs removeQuoteListeners of the window on the default context, off the event thread.
 */
class UnregisterQuotesAction extends RunnableTask {
	final StrategyConfigWindow owner;
	final ObjectListView contracts;
	UnregisterQuotesAction(StrategyConfigWindow owner, ObjectListView contracts) {
		super();
		this.owner = Objects.requireNonNull(owner);
		this.contracts = contracts;
	}
	@Override
	protected void execute() {
		owner.removeQuoteListeners(contracts);
	}
}
