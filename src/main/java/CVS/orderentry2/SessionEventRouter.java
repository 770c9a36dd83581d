package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.api.OrderConverter;
import CVS.r.api.SessionEventListener;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.r.order.Order;
import CVS.r.order.OrderRecord;

import java.util.Objects;

/**
 * Passes what one trading session of an account reports on to the account's books: orders to the
 * order caches and the order listeners, fills to the caches and the positions, balances to the
 * account status, messages to the message dispatcher, and connection updates to the connection
 * listeners.
 */
class SessionEventRouter implements SessionEventListener {

	final Account owner;
	final AccountSettings settings;

	SessionEventRouter(Account owner, AccountSettings settings) {
		this.owner = Objects.requireNonNull(owner);
		this.settings = settings;
	}

	@Override
	public void onEvent(OrderEvent event) {
		if (event == null || event.getType() == null || owner.isAborted()) {
			return;
		}
		Object payload = event.getPayload();
		switch (event.getType()) {
		case ORDER_ADDED:
		case ORDER_UPDATED:
		case ORDER_REMOVED: {
			CVSOrder order = (payload instanceof Order) ? OrderConverter.toCvsOrder((Order) payload) : (CVSOrder) payload;
			owner.orderCache.onFillUpdate(order);
			ObjectListView accounts = owner.accountsManager.getAccountAndGroups(order.getAccountRef());
			for (int i = 0; accounts != null && i < accounts.size(); i++) {
				owner.dispatcher.fireOrderUpdated((AccountDescription) accounts.get(i), order, owner.tradingMode);
			}
			break;
		}
		case FILL_ADDED:
		case FILL_UPDATED:
		case FILL_REMOVED: {
			FilledOrder fill = (payload instanceof OrderRecord) ? OrderConverter.toFilledOrder((OrderRecord) payload) : (FilledOrder) payload;
			owner.orderCache.onOrderUpdate(fill);
			owner.positionsManager.onNotification(settings, event);
			break;
		}
		case ACCOUNT_BALANCE_UPDATED:
			owner.statusManager.onAccountEvent(settings, event);
			break;
		case SYSTEM_MESSAGE:
		case ACCOUNT_MESSAGE:
			owner.messageDispatcher.dispatchMessage(settings, event);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(AccountDescriptor error) {
		owner.dispatcher.fireConnectionStatusUpdated(error);
	}

	/**
	 * The request traffic goes to the account's activity listeners (SessionActivityListener).
	 */
	@Override
	public void onStatus(StatusHolder status) {
	}
}
