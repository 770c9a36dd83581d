package CVS.orderentry;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Receives the events of the proxy's watched account and contract, and passes each on to the
 * proxy's listeners.
 */
class ProxyContractListener implements OrderEventListener2 {
	final OrderEntryProxy proxy;

	ProxyContractListener(OrderEntryProxy proxy) {
		super();
		Objects.requireNonNull(proxy);
		this.proxy = proxy;
	}

	@Override
	public void onOrderAdded(AccountDescription account, CVSOrder order, boolean flag) {
		this.proxy.notifyOrderChanged(account, order, flag);
	}

	@Override
	public void onOrderUpdated(AccountDescription account, OrderEntry entry, boolean flag) {
		this.proxy.notifyOrderUpdated(account, entry, flag);
	}

	@Override
	public void onOrderRemoved(AccountDescription account, OrderEntry entry, boolean flag) {
		this.proxy.notifyOrderRemoved(account, entry, flag);
	}

	@Override
	public void onRefresh() {
		this.proxy.notifyRefresh();
	}

	@Override
	public void onPositionAdded(OrderContingency contingency, boolean flag) {
		this.proxy.notifyContractChanged(contingency, flag);
	}

	@Override
	public void onPositionUpdated(OrderContingency contingency, boolean flag) {
		this.proxy.notifyContractUpdated(contingency, flag);
	}

	@Override
	public void onPositionRemoved(OrderContingency contingency, boolean flag) {
		this.proxy.notifyContractRemoved(contingency, flag);
	}
}
