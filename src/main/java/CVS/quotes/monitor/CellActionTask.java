/*
 * Deferred task that, when run, passes a change in one cell, given by its row model and field, to
 * the table model's onChange handler.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class CellActionTask extends CVS.util.RunnableTask {
	
	final QuoteModel row;
	final QuoteField column;
	final QuoteTableModel owner;
	
	CellActionTask(QuoteTableModel owner, QuoteModel row, QuoteField column) {
		this.row = row;
		this.column = column;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		owner.onChange(row, column);
	}
}
