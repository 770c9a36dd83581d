/*
 * Follows one order by key through order-update events and turns its status into a single outcome
 * for the owning observer. The outcome is rejected, accepted, or, if neither arrives within 60
 * seconds, a pending timeout. Fill changes are reported separately on every update whose filled
 * quantity differs from the last one seen, even after an outcome. The constructor evaluates the
 * given order at once, so the owner may be called back before construction ends.
 */
package CVS.q.u.crossorder;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import app.order.text.OrderStatusHelper;
import CVS.util.TimerRegistry;

/**
 * Watch for one order status and fire one corresponding event back
 */
class OrderWatch extends NoOpParkCareListener
{
	final OrderObserver owner;

	private String orderId;
	private int filledQuantity;
	private boolean done;
	private ObserverTimeoutTask timeoutTask;

	public OrderWatch(OrderObserver owner, CVSOrder order)
	{
		this.owner = owner;
		CrossLog.log(owner.getName() + " - start observing order [" + order.getKey() + "] : " + order.describe());
		this.orderId = order.getKey();
		this.filledQuantity = order.getFilledQty();
		// The timer starts before the first evaluation, so an order that is already accepted or
		// rejected cancels it immediately.
		startTimeout();
		this.done = false;
		evaluate(order);
	}

	public void stop()
	{
		cancelTimeout();
		CrossLog.log(owner.getName() + " - stop observing order [" + orderId + "]");
	}

	private void evaluate(CVSOrder order)
	{
		// The owner's order is refreshed on every matching update, even after an outcome, so
		// getOrder returns the newest snapshot.
		this.owner.setOrder(order);
		if (done) // after done we still get updated: error? timeout? ???
			return;

		boolean isWorking = OrderStatusHelper.isWorking(order);
		boolean isPending = OrderStatusHelper.isPending(order);
		if (OrderStatusHelper.isRejected(order)) {
			done = true;
			CrossLog.log(this.owner.getName() + " - order rejected [" + order.getKey() + "] : " + order.describe());
			cancelTimeout();
			owner.onRejected(order);
		} else if (isWorking && !isPending) {
			done = true;
			CrossLog.log(this.owner.getName() + " - order accepted [" + order.getKey() + "] : " + order.describe());
			cancelTimeout();
			owner.onAccepted(order);
		}
	}

	@Override
	public void fireOrderUpdated(AccountDescription acct, CVSOrder order, boolean fromInit) {
        if (order.getKey().equals(orderId)) {
			// TODO: how to eliminate old orders: store submit time and check fromInit
			evaluate(order);

			if (filledQuantity != order.getFilledQty()) {
				CrossLog.log(this.owner.getName() + " - partially filled [" + order.getKey() + "] : " + order.describe());
				this.filledQuantity = order.getFilledQty();
				this.owner.onUpdated(order);
			}
        }
    }

	private void startTimeout()
	{
		timeoutTask = new ObserverTimeoutTask(this);
		TimerRegistry.getInstance().getGroup("OE").schedule(this.timeoutTask, 60000L);  // schedule timeout-check task (60 seconds)
	}

	private void cancelTimeout()
	{
		if (timeoutTask != null)
		{
			timeoutTask.cancelSafely();
			timeoutTask = null;
		}
	}

}
