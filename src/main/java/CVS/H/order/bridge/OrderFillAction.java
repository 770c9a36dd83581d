package CVS.H.order.bridge;

import CVS.algo.Action2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;

import java.util.Objects;

/**
 * Deferred action that passes a fill and the order it fills to the tracker when run.
 */
class OrderFillAction implements Action2 {
	private CVSOrder order;
	private FilledOrder fill;
	private OrderTracker handler;
	
	public OrderFillAction(OrderTracker handler, CVSOrder order, FilledOrder fill) {
		this.handler = Objects.requireNonNull(handler);
		this.order = order;
		this.fill = fill;
	}
	
	@Override
	public void run() {
		handler.notifyFill(order, fill);
	}
}
