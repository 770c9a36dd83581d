package CVS.H.chart.overlay;

import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.H.order.bridge.AccountAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.AmendHost;
import CVS.orderentry3.OrderHandler;

import qst.trading.bridge.EOrdersSet;
import qst.trading.bridge.IOrdersSet;

/**
 * Connector between the order board and the orders of the trading API.
 * Handles subscription and disposal of order events.
 */
class OrderBridge implements AmendHost {

	private AlgoTradingApi api;
	private AmendOrderListener listener;
	// List of OrderHandler
	private ObjectList handlers;

	public OrderBridge(AlgoTradingApi api) {
		this.api = api;
		handlers = new ObjectList(1);
	}

	@Override
	public void connect() {
		// Each connect() makes a new listener, and disconnect() removes only the latest one.
		listener = new AmendOrderListener(this);
		api.addListener(listener);
    }
  
	@Override
	public void disconnect() {
		api.removeListener(listener);
		// After disconnect(), getAccountFor() falls back to the order's own account and findOrder()
		// returns null.
		api = null;
		handlers.release();
	}

	@Override
	public void addListener(OrderHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void removeListener(OrderHandler handler) {
		handlers.removeIdentity(handler);
	}

	/**
	 * Dispatches an order event to all handlers.
	 */
	void notifyHandlers(AlgoOrder ao) {
		CVSOrder order = ao.getOrder();
		// The account is resolved once per event, before the lock is taken.
		AccountDescription accDesc = getAccountFor(order);
		// The list's lock is held for the whole dispatch loop.
		synchronized (handlers) {
			for (OrderHandler handler : (Iterable<OrderHandler>) handlers) {
				handler.dispatch(accDesc, order);
			}
		}
	}

    @Override
    public AccountDescription getAccountFor(CVSOrder order) {
        AccountDescription accDesc;
        // The local copy keeps the check and the use on one reference if stop() clears the field
        // meanwhile.
        AlgoTradingApi api = this.api;
        if (api != null) {
            AccountAdapter acc = (AccountAdapter) (api.getAccount());
            accDesc = acc.getAccount();
        } else {
            accDesc = order.getAccountRef();
        }
        return accDesc;
    }

    @Override
    public CVSOrder findOrder(AccountDescription acc, String orderId) {
        AlgoTradingApi api = this.api;
        if (api != null) {
            // Linear scan over every order in the account. Returns null when no id matches.
            IOrdersSet set = api.getOrders(EOrdersSet.ALL_IN_ACCOUNT);
            for (int i = 0; i < set.ordersNr(); i++) {
                AlgoOrder ao = (AlgoOrder) (set.orderAt(i));
                if (ao.id().equals(orderId))
                    return (ao.getOrder());
            }
        }
        return null;
    }
}
