/*
 * Rebuilds the owner's list model from its current items; LegsList.setItems schedules it through
 * SwingUtils.invokeNowOrLater.
 */
package CVS.q.u.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ListRefreshTask extends RunnableTask {
	final LegsList owner;

	ListRefreshTask(LegsList owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.setItemsModel(owner.items);
	}
}
