package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

class ModelRefreshTask2 extends RunnableTask {

	final FillsTableModel owner;

	/**
	 * Constructor.
	 * 
	 * @param owner The model to update.
	 */
	ModelRefreshTask2(FillsTableModel owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void execute() {
		// Calls fillsChanged again, now on the event thread, which notifies the table listeners.
		this.owner.fillsChanged();
	}
}
