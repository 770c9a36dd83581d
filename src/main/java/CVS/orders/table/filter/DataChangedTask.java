/*
 * Tells the table model that all its data changed, so every row is redrawn.
 */
package CVS.orders.table.filter;

import CVS.util.RunnableTask;

class DataChangedTask extends RunnableTask {
	DataChangedTask(OrderTableModel models) {
		super();
		this.models = models;
	}

	final OrderTableModel models;

	@Override
	protected void execute() {
		models.fireTableDataChanged();
	}
}
