/*
 * Task that calls the table model's refresh when run, used to move that call onto the event
 * thread.
 */
package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {

	final TradesSummaryTableModel owner;

	RefreshTask(TradesSummaryTableModel owner) {
		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.refresh();
	}
}
