package CVS.H.order.bridge;

import CVS.H.a.quote.OrderListener;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;

import java.util.Objects;

/**
 * Order book listener of one tracker: hands on the updates and fills of orders for the tracked
 * contract, and ignores the rest.
 */
class OrderBookListener implements OrderListener {
	private final OrderTracker tracker;
	private final Contract subscription;

	OrderBookListener(OrderTracker tracker, Contract subscription) {
		this.tracker = Objects.requireNonNull(tracker);
		this.subscription = subscription;
	}

	private boolean isTracked(CVSOrder order) {
		return order != null && (subscription == null || subscription.equals(order.getContract()));
	}

	@Override
	public void onOrderChanged(CVSOrder order) {
		if (isTracked(order)) {
			tracker.onOrderUpdated(order);
		}
	}

	@Override
	public void onOrderStatusChanged(OrderEntry entry) {
		// Fills arrive as status reports; the filled order must be a tracked one.
		if (entry instanceof FilledOrder && isTracked(tracker.findOrder(entry.getOrderId()))) {
			tracker.onFill((FilledOrder) entry);
		}
	}
}
