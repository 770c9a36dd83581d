package CVS.q.u.crossorder;

import CVS.dom.connection.CVSOrder;

class SecondPhaseObserver extends OrderObserver
{
	final CrossOrder owner;

	public SecondPhaseObserver(CrossOrder owner, CVSOrder order)
	{
		super(owner.getName() + ", phase #2", order);
		this.owner = owner;
		// watched only once the owner is set, because the watch may report the order state at once
		watchOrder();
	}

	@Override
	protected void onPendingTimeout(CVSOrder order)
	{
		owner.secondTimedOut(order);
	}

	@Override
	protected void onRejected(CVSOrder order)
	{
		owner.secondRejected(order);
	}

	@Override
	protected void onAccepted(CVSOrder order)
	{
		owner.secondAccepted(order);
	}

	/**
	 * Fills on the second order are not passed back to the cross.
	 */
	@Override
	protected void onUpdated(CVSOrder order)
	{
	}
}
