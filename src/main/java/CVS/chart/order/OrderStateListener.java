package CVS.chart.order;

import CVS.q.c.r.b.cache.OrderView;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.SessionChangeListener;
import CVS.q.c.r.b.cache.SessionListener;
import CVS.q.c.r.b.cache.TradingSession;

import java.util.Objects;

/**
 * Follows the trading session of an OrdersChartLayer's instrument: a new session is taken over, and
 * changed orders and positions are passed to the layer.
 */
class OrderStateListener implements SessionChangeListener, SessionListener {

	final OrdersChartLayer layer;

	OrderStateListener(OrdersChartLayer layer) {
		Objects.requireNonNull(layer);
		this.layer = layer;
	}

	@Override
	public void onSessionChanged(TradingSession session) {
		layer.setCurrentOrders(session);
	}

	@Override
	public void onOrdersChanged(OrderView orders) {
		layer.refreshOrders(orders);
	}

	@Override
	public void onPositionsChanged(PositionView positions) {
		layer.refreshStyle(positions);
	}
}
