package CVS.H.chart.overlay;

import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionWrapper;

import java.util.Objects;

/**
 * Listens to the orders of the trading API for an OrderBridge and hands each changed order on to
 * the bridge's order handlers.
 */
class AmendOrderListener implements OrderListener {
	final OrderBridge bridge;

	AmendOrderListener(OrderBridge bridge) {
		this.bridge = Objects.requireNonNull(bridge);
	}

	@Override
	public void onOrderUpdated(AlgoOrder order) {
		bridge.notifyHandlers(order);
	}

	@Override
	public void onOrderPlaced(AlgoOrder order) {
		bridge.notifyHandlers(order);
	}

	@Override
	public void onOrderCanceled(AlgoOrder order) {
		bridge.notifyHandlers(order);
	}

	@Override
	public void onOrderReplaced(AlgoOrder from, AlgoOrder to) {
		// Both the replaced and the replacing order change on the board.
		bridge.notifyHandlers(from);
		bridge.notifyHandlers(to);
	}

	@Override
	public void onOrderFilled(AlgoOrder order, PositionWrapper fill) {
		bridge.notifyHandlers(order);
	}
}
