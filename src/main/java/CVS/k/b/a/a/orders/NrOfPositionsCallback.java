package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

/**
 * Used to notify a NrOfPositions QEL function to recalculate results.
 *
 */
class NrOfPositionsCallback extends RunnableTask {
	/**
	 * Runs on the QELPositions context and resends the owner's current position count.
	 */
	final NrOfPositionsRequest owner;
	
	NrOfPositionsCallback(NrOfPositionsRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.sendPositionCount();
	}
}
