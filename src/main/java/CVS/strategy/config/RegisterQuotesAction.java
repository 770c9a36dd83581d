package CVS.strategy.config;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs addQuoteListeners of the window on the default context, off the event thread.
 */
class RegisterQuotesAction extends RunnableTask {
	final StrategyConfigWindow owner;
	final ObjectListView contracts;
	RegisterQuotesAction(StrategyConfigWindow owner, ObjectListView contracts) {
		super();
		this.owner = Objects.requireNonNull(owner);
		this.contracts = contracts;
	}
	@Override
	protected void execute() {
		owner.addQuoteListeners(contracts);
	}
}
