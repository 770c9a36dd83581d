package CVS.q.c.r.b.cache;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.events.NoOpParkCareListener;
import CVS.order.ReportAction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Listens to the order entry API for one account and hands its fills, order updates and account
 * status changes to the gateway. Events of other accounts are dropped.
 */
class ExecutionFeed extends NoOpParkCareListener {
	final BrokerOrderGateway gateway;
	final AccountDescription account;
	private boolean stopped;

	ExecutionFeed(BrokerOrderGateway gateway, AccountDescription account) {
		this.gateway = Objects.requireNonNull(gateway);
		this.account = account;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		api.addEventListener(this);
		api.addAccountListener(this);
	}

	/** Unregisters from the order entry API; later events are ignored. */
	void stop() {
		if (stopped) return;
		stopped = true;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		api.removeEventListener(this);
		api.removeAccountListener(this);
	}

	private boolean isOwnAccount(AccountDescription other) {
		return !stopped && other != null && Objects.equals(account, other);
	}

	@Override
	public void fireOrderUpdated(AccountDescription accountInfo, CVSOrder order, boolean aggregated) {
		if (isOwnAccount(accountInfo) && order != null) {
			gateway.notifyOrderUpdate(order);
		}
	}

	@Override
	public void fireFillUpdated(final AccountDescription accountInfo, final FilledOrder order,
			ReportAction event, final boolean aggregated) {
		if (isOwnAccount(accountInfo) && order != null) {
			gateway.notifyExecution(order);
		}
	}

	@Override
	public void fireAccountStatusUpdated(AccountDescription accountInfo, boolean aggregated) {
		if (isOwnAccount(accountInfo)) {
			gateway.notifyAccountUpdate(accountInfo);
		}
	}
}
