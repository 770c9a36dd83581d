/*
 * Deferred action that, when run, passes the stored order to the tracker's notifyOrderChange.
 */
package CVS.H.order.bridge;

import CVS.algo.Action2;
import CVS.dom.connection.CVSOrder;

import java.util.Objects;

class OrderChangeAction implements Action2 {
	private CVSOrder order;
	private OrderTracker handler;
	
	public OrderChangeAction(OrderTracker handler, CVSOrder notification) {
		// The tracker must be non-null; the order is stored as given.
		this.handler = Objects.requireNonNull(handler);
		this.order = notification;
	}
	
	@Override
	public void run() {
		handler.notifyOrderChange(order);
	}
}
