package CVS.orders.table.filter;

import CVS.util.RunnableTask;

/**
 * Reports one view row as changed. The row is already reversed and fixed when the task is created.
 */
class RowUpdatedTask extends RunnableTask {
	/** Reference to the outer object. */
	final OrderTableModel models;
	/** The row to be reported as updated. */
	private int row;

	/** Creates a runnable task on the given row.
	 * @param models the table model to report to
	 * @param pos the row that was updated
	 */
	public RowUpdatedTask(OrderTableModel models, int pos) {
		super();
		this.models = models;
		row = pos;
	}

	@Override
	protected void execute() {
		models.fireTableRowsUpdated(row, row);
	}
}
