package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

/**
 * notifies the NrOfOrderIds QEL function to recalculate results
 *
 */
class NrOfOrderIdsCallback extends RunnableTask {
	/**
	 * Runs on the QELOrders context and resends the owner's current order count.
	 */
	final NrOfOrderIdsRequest owner;
	
	NrOfOrderIdsCallback(NrOfOrderIdsRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.sendOrderCount();
	}
}
