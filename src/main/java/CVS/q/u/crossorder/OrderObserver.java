package CVS.q.u.crossorder;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.CVSOrder;

/**
 * Represents one phase (order lifecycle) is going to the final state: filled, rejected, canceled, etc
 *
 */
abstract class OrderObserver extends LifecycleObject
{
	///////////////////////////////////////////////////////////////////////

	private OrderWatch watch;
	private CVSOrder order;
	private String name;


	///////////////////////////////////////////////////////////////////////

	public OrderObserver(String name, CVSOrder order)
	{
		this.name = name;
		this.order = order;
	}

	/**
	 * Starts watching the order; subclasses call it at the end of their constructor.
	 */
	final void watchOrder()
	{
		// The watch checks the order's current state in its own constructor, so a reject or accept
		// callback can fire before the listener below is registered.
		this.watch = new OrderWatch(this, order);
		OrderEntryAPI.getInstance().addEventListener(this.watch);   // <-- add event listener
	}

	@Override
	public void release()
	{
		// A second call does nothing. The first call unregisters the watch, cancels its timeout
		// and clears the order, so getOrder() returns null afterwards.
		if (isReleased2())
			return;

		if (watch != null)
		{
			OrderEntryAPI.getInstance().removeEventListener(this.watch);
			watch.stop();
			watch = null;
		}

		order = null;

		super.release();
	}


	///////////////////////////////////////////////////////////////////////


	public String getName()
	{
		return name;
	}

	public CVSOrder getOrder()
	{
		return order;
	}

	final void setOrder(CVSOrder order)
	{
		this.order = order;
	}

	final void onTimeout()
	{
		// Passes the most recent order snapshot, because every update the watch receives replaces
		// the stored order.
		onPendingTimeout(this.order);
	}

	/**
	 * Fired when order cancelled or rejected because timeout exceed
	 * @param order
	 */
	protected abstract void onPendingTimeout(CVSOrder order);

	/**
	 * Fired when order rejected
	 * @param order
	 */
	protected abstract void onRejected(CVSOrder order);

	/**
	 * Fired when order accepted
	 * @param order
	 */
	protected abstract void onAccepted(CVSOrder order);

	/**
	 * Fired when order partially filled
	 * @param order
	 */
	protected abstract void onUpdated(CVSOrder order);

}
