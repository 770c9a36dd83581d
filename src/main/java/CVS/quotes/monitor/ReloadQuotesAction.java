/*
 * Task that, when run, has the table model refresh its view; it matches ReloadQuotesTask except
 * that execute is protected.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class ReloadQuotesAction extends CVS.util.RunnableTask {
	
	final QuoteTableModel owner;
	
	ReloadQuotesAction(QuoteTableModel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		owner.refreshView();
	}
}
