/*
 * Task whose public execute asks the table model to refresh its view.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class ReloadQuotesTask extends CVS.util.RunnableTask {
	
final QuoteTableModel owner;
	
ReloadQuotesTask(QuoteTableModel owner)
{
	this.owner = Objects.requireNonNull(owner);
}

	@Override
	public void execute() {
		owner.refreshView();
	}
}
