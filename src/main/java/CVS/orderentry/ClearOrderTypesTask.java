/*
 * Empties the pane's order type combo when run; refreshOrderTypes queues it on the Swing thread.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

class ClearOrderTypesTask
	extends RunnableTask {
	final OrderTypePane owner;

	ClearOrderTypesTask(OrderTypePane parent) {
		this.owner = parent;
	}

	@Override
	public void execute() {
		owner.typeCombo.removeAllItems();
	}
}
