/*
 * Bridges account and order events from DispatcherListener and AccountNotifier to one
 * DataListener, forwarding only some of them. It forwards connection status, account-list changes,
 * order updates, added and removed positions, finished account loads and trading-mode changes,
 * dropping the trailing boolean each time. The other callbacks are empty. Account loads are paired
 * through loadingSet: a LOADING_DATA start records the account, and the matching end removes it
 * and fires onAccountLoaded. Each forward copies the listener into a local and skips the call when
 * it is null, so events after release do nothing.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.AccountNotifier;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;

import java.util.HashSet;
import java.util.Objects;

class ListenerAdapter extends LifecycleObject implements DispatcherListener, AccountNotifier {
	private DataListener listener;
	/**
	 * Last mode seen by notifyAccount. It starts null, so the first non-null mode always triggers
	 * onChange.
	 */
	private TradingMode tradingMode;
	/**
	 * Accounts whose LOADING_DATA start arrived without an end yet. They are matched by equals and
	 * hashCode, and a repeated start adds no second entry.
	 */
	private HashSet loadingSet;

	public ListenerAdapter(WsFeedSubscription subscription, DataListener listener) {
		// The subscription is only checked for null, not kept.
		Objects.requireNonNull(subscription);
		this.listener = listener;
		loadingSet = new HashSet();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		// Pending loads are cleared and the listener is dropped, so later events reach no one.
		loadingSet.clear();
		listener = null;
		super.release();
	}

	@Override
	public void fireConnectionAdded(AccountSettings accountSettings) {

	}

	@Override
	public void fireConnectionUpdated(AccountSettings accountSettings, AccountSettings accountSettings1) {

	}

	@Override
	public void fireConnectionRemoved(AccountSettings accountSettings) {

	}

	@Override
	public void fireConnectionStatusUpdated(AccountDescriptor accountDescriptor) {
		DataListener listener = this.listener;
		if (listener != null) {
			listener.onOeConnectionStatus(accountDescriptor);
		}
	}

	@Override
	public void fireAccountListChanged(TradingMode tradingMode) {
		// Any account-list change is reported as onChange, whatever the trading mode.
		DataListener listener = this.listener;
		if (listener != null) {
			listener.onChange();
		}
	}

	@Override
	public void fireControlBrokerAccountListChanged(TradingMode tradingMode) {

	}

	@Override
	public void fireOrderUpdated(AccountDescription accountDescription, CVSOrder CVSOrder, boolean b) {
		DataListener listener = this.listener;
		if (listener != null) {
			listener.onOrderUpdated(accountDescription, CVSOrder);
		}
	}

	@Override
	public void fireOrderAttribUpdated(AccountDescription accountDescription, CVSOrder CVSOrder, CareAction careAction, boolean b) {

	}

	@Override
	public void fireFillUpdated(AccountDescription accountDescription, FilledOrder filledOrder, ReportAction reportAction, boolean b) {

	}

	@Override
	public void firePositionsAdded(AccountDescription accountDescription, OrderEntry orderEntry, boolean b) {
		DataListener listener = this.listener;
		if (listener != null) {
			listener.onPositionOrFill(accountDescription, orderEntry);
		}
	}

	@Override
	public void firePositionsRemoved(AccountDescription accountDescription, OrderEntry orderEntry, boolean b) {
		DataListener listener = this.listener;
		if (listener != null) {
			listener.onPositionRemoved(accountDescription, orderEntry);
		}
	}

	@Override
	public void fireAccountStatusUpdated(AccountDescription accountDescription, boolean b) {

	}

	@Override
	public void fireGroupUpdated(OrderRecord orderRecord, boolean b) {

	}

	@Override
	public void fireMessageReceived(AccountSettings accountSettings, PositionWrapper positionWrapper) {

	}

	@Override
	public void fireContingencyAdded(OrderContingency orderContingency, boolean b) {

	}

	@Override
	public void fireContingencyUpdated(OrderContingency orderContingency, boolean b) {

	}

	@Override
	public void fireContingencyRemoved(OrderContingency orderContingency, boolean b) {

	}

	@Override
	public void fireOrdersHaveBeenPlaced(ObjectListView objectListView, boolean b) {

	}

	@Override
	public void fireOrderHasBeenCancelled(OrderIdentity orderIdentity, boolean b) {

	}

	@Override
	public void fireOrderHasBeenReplaced(OrderReplacedInfo orderReplacedInfo, boolean b) {

	}

	@Override
	public void fireActionStarted(EventType eventType, Object data) {
		// Only AccountDescription data is tracked; other LOADING_DATA payloads are ignored.
		if ((eventType == EventType.LOADING_DATA) && (data != null) && (data instanceof AccountDescription)) {
			loadingSet.add(data);
		}
	}

	@Override
	public void fireActionProgress(EventType eventType, Object o, double v, String s) {

	}

	@Override
	public void fireActionEnded(EventType eventType, Object data) {
		if ((eventType == EventType.LOADING_DATA) && (data != null) && (data instanceof AccountDescription)) {
			// Only notify listener if that account was generating a fireActionStarted
			if (loadingSet.contains(data)) {
				// Removing the account before notifying means a second end for it is ignored until
				// a new start.
				loadingSet.remove(data);
				DataListener listener = this.listener;
				if (listener != null) {
					listener.onAccountLoaded((AccountDescription) data);
				}
			}
		}
	}

	@Override
	public void notifyAccount(TradingMode tradingMode, AccountDescription accountDescription) {
		// Modes are compared by identity, so repeated notifications with the same mode are
		// suppressed. The account argument plays no part.
		if (tradingMode != this.tradingMode) {
			this.tradingMode = tradingMode;
			DataListener listener = this.listener;
			if (listener != null) {
				listener.onChange();
			}
		}
	}
}
