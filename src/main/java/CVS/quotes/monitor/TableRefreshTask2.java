/*
 * Task that, when run, fires a table data changed event so that listeners treat every row of the
 * model as changed.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class TableRefreshTask2 extends CVS.util.RunnableTask {
	
	final QuoteTableModel owner;
	
	TableRefreshTask2(QuoteTableModel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		owner.fireTableDataChanged();
	}
}
