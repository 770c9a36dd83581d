package CVS.q.u.crossorder;

import CVS.dom.connection.CVSOrder;

class FirstPhaseObserver extends OrderObserver
{
	final CrossOrder owner;

	/**
	 * Reports the first order's outcomes to the cross, named "<cross name>, phase #1".
	 */
	public FirstPhaseObserver(CrossOrder owner, CVSOrder order)
	{
		super(owner.getName() + ", phase #1", order);
		this.owner = owner;
		// watched only once the owner is set, because the watch may report the order state at once
		watchOrder();
	}

	@Override
	protected void onPendingTimeout(CVSOrder order)
	{
		owner.firstTimedOut(order);
	}

	@Override
	protected void onRejected(CVSOrder order)
	{
		owner.firstRejected(order);
	}

	@Override
	protected void onAccepted(CVSOrder order)
	{
		owner.firstAccepted(order);
	}

	@Override
	protected void onUpdated(CVSOrder order)
	{
		owner.firstUpdated(order);
	}
}
