package CVS.orders.table.filter;

import CVS.util.RunnableTask;

/** Notifies the table view that the row
 * has been inserted. */
class RowInsertedTask extends RunnableTask {
	/** The row to be reported as inserted. */
	private int row;
	/** Reference to the outer object. */
	final OrderTableModel models;

	/** Creates a runnable task on the given row.
	 * @param models the table model to report to
	 * @param pos the row that was inserted
	 */
	public RowInsertedTask(OrderTableModel models, int pos) {
		super();
		this.models = models;
		row = pos;
	}

	@Override
	protected void execute() {
		models.fireTableRowsInserted(row, row);
	}
}
