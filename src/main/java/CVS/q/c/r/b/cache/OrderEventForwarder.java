package CVS.q.c.r.b.cache;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Hands the gateway's executions, order updates and account updates to its trading session.
 */
class OrderEventForwarder implements OrderListener {
	final TradingSession owner;

	OrderEventForwarder(TradingSession owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onExecution(OrderEntry order) {
		owner.onExecution(order);
	}

	@Override
	public void onOrderUpdate(CVSOrder order) {
		owner.onOrderChanged(order);
	}

	@Override
	public void onAccountUpdate(AccountDescription account) {
		owner.onAccountChanged(account);
	}
}
