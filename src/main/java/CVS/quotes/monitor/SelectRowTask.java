/*
 * Task that, when run, reports the stored row as changed to the table model through quoteChanged.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class SelectRowTask extends CVS.util.RunnableTask {
	
	final QuoteModel row;
	final QuoteTableModel owner;
	
	SelectRowTask(QuoteTableModel owner, QuoteModel row)
	{
		this.row = row;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		owner.quoteChanged(row);
	}
}
