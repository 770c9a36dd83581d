package CVS.chart.order;

import CVS.q.c.r.b.cache.OrderView;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.SessionChangeListener;
import CVS.q.c.r.b.cache.SessionListener;
import CVS.q.c.r.b.cache.TradingSession;

import java.util.Objects;

/**
 * Follows the trading session of a PositionsLayer's instrument: a new session is taken over, and
 * changed positions are passed to the layer.
 */
class PositionsListener implements SessionChangeListener, SessionListener {

	final PositionsLayer layer;

	PositionsListener(PositionsLayer layer) {
		Objects.requireNonNull(layer);
		this.layer = layer;
	}

	@Override
	public void onSessionChanged(TradingSession session) {
		layer.setSession(session);
	}

	@Override
	public void onOrdersChanged(OrderView orders) {
		// Orders are not drawn by the positions layer.
	}

	@Override
	public void onPositionsChanged(PositionView positions) {
		layer.setPositions(positions);
	}
}
