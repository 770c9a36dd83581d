package CVS.orderentry;

import CVS.events.AccountNotifier;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Told by the controller when the current account or trading mode changes: the proxy then
 * subscribes again, for its own order book or, when it has none, the controller's current one.
 */
class ProxyOrderListener implements AccountNotifier {
	final OrderEntryProxy proxy;

	ProxyOrderListener(OrderEntryProxy proxy) {
		super();
		Objects.requireNonNull(proxy);
		this.proxy = proxy;
	}

	@Override
	public void notifyAccount(TradingMode mode, AccountDescription account) {
		this.proxy.resubscribe(this.proxy.order, this.proxy.contract);
	}
}
