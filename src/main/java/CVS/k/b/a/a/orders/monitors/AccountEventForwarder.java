package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;

/**
 * Registered on the OrderEntryAPI for one AccountMonitor: hands the order, fill, position and
 * status events of that monitor's account on to it. dispose() unregisters it.
 */
class AccountEventForwarder implements DispatcherListener {

	final AccountMonitor owner;

	private final AccountDescription account;

	AccountEventForwarder(AccountMonitor owner, AccountDescription account) {
		this.owner = owner;
		this.account = account;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api != null)
			api.addListener(this);
	}

	AccountDescription getAccount() {
		return account;
	}

	void dispose() {
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api != null)
			api.removeListener(this);
	}

	private boolean isMine(AccountDescription acc) {
		return acc != null && acc.equals(account);
	}

	@Override
	public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
		if (isMine(acc))
			owner.notifyOrder(order);
	}

	@Override
	public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper) {
		if (isMine(acc))
			owner.notifyOrder(order);
	}

	@Override
	public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper) {
		if (isMine(acc))
			owner.notifyExecution(fill);
	}

	@Override
	public void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper) {
		if (isMine(acc))
			owner.notifyExecution(position);
	}

	@Override
	public void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper) {
		if (isMine(acc))
			owner.notifyExecution(position);
	}

	@Override
	public void fireAccountStatusUpdated(AccountDescription acc, boolean paper) {
		if (isMine(acc))
			owner.notifyAccount(acc);
	}

	@Override
	public void fireConnectionAdded(AccountSettings conn) {}

	@Override
	public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {}

	@Override
	public void fireConnectionRemoved(AccountSettings conn) {}

	@Override
	public void fireConnectionStatusUpdated(AccountDescriptor accDesc) {}

	@Override
	public void fireAccountListChanged(TradingMode tmode) {}

	@Override
	public void fireControlBrokerAccountListChanged(TradingMode tmode) {}

	@Override
	public void fireGroupUpdated(OrderRecord group, boolean paper) {}

	@Override
	public void fireMessageReceived(AccountSettings acc, PositionWrapper msg) {}

	@Override
	public void fireContingencyAdded(OrderContingency contingency, boolean paper) {}

	@Override
	public void fireContingencyUpdated(OrderContingency contingency, boolean paper) {}

	@Override
	public void fireContingencyRemoved(OrderContingency contingency, boolean paper) {}

	@Override
	public void fireOrdersHaveBeenPlaced(ObjectListView infoCursor, boolean paper) {}

	@Override
	public void fireOrderHasBeenCancelled(OrderIdentity identity, boolean paper) {}

	@Override
	public void fireOrderHasBeenReplaced(OrderReplacedInfo info, boolean paper) {}

	@Override
	public void fireActionStarted(EventType actionID, Object actionData) {}

	@Override
	public void fireActionProgress(EventType actionID, Object actionData, double perc, String phase) {}

	@Override
	public void fireActionEnded(EventType actionID, Object actionData) {}
}
