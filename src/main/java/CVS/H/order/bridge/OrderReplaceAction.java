package CVS.H.order.bridge;

import CVS.algo.Action2;
import CVS.dom.connection.CVSOrder;

import java.util.Objects;

/**
 * Deferred action that passes a replace (the cancelled order, which may be null, and the replacing
 * order) to the tracker when run.
 */
class OrderReplaceAction implements Action2 {
	private CVSOrder oldOrder;
	private CVSOrder newOrder;
	private OrderTracker handler;
	
	public OrderReplaceAction(OrderTracker handler, CVSOrder oldOrder, CVSOrder newOrder) {
		this.handler = Objects.requireNonNull(handler);
		this.oldOrder = oldOrder;
		this.newOrder = newOrder;
	}
	
	@Override
	public void run() {
		handler.notifyReplace(oldOrder, newOrder);
	}
}
