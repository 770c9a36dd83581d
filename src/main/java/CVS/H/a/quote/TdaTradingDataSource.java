/*
 * Adapts one account to TradingDataSource by routing queries and order actions to the
 * OrderEntryAPI singleton and to the orders manager for the account's trading mode. Every public
 * call copies session into a local first, so after release clears it the call returns null. An
 * exception is reported and also gives null. Place, replace and cancel each build an automatic
 * ALGO_TRADING OrderEvent and return the first entry of the manager's result. notifyOrderChanged
 * and notifyAlgoChanged forward events to the registered order listeners.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderSource;
import CVS.order.TradingMode;
import CVS.H.order.bridge.Initiator;
import CVS.util.ErrorReporter;

public class TdaTradingDataSource extends LifecycleObject implements TradingDataSource {

	private AccountDescription session;
	private ObjectList orderListeners;
	/**
	 * Set by initAlgo with this source and the account. release() calls detach on it
	 * unconditionally, so initAlgo must run before release.
	 */
	private InvalidConditionsMessage algo;

	public TdaTradingDataSource(AccountDescription desc) {
		session = desc;
		orderListeners = new ObjectList(1);
	}

	public void initAlgo() {
		algo = new InvalidConditionsMessage(this, session);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		algo.detach();
		orderListeners.release();
		session = null;
		super.release();
	}

	// ==================BUSINESS=============================

	// order level
	@Override
	public ObjectListView getWorkingOrders() {
		// The local copy keeps this call consistent if release clears the field meanwhile.
		AccountDescription account = session;
		if (account != null) {
			try {
				TradingMode mode_id = account.getDescriptor().getOrder();
				ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrders(account, mode_id);
				return orders;
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get working orders");
			}
		}
		return null;
	}

	@Override
	public CVSOrder getOrder(String orderNo) {
		AccountDescription account = session;
		if (account != null) {
			try {
				TradingMode mode_id = account.getDescriptor().getOrder();
				OrdersManager manager = OrderEntryAPI.getInstance().getBookForMode(mode_id).getOrdersManager();
				CVSOrder order = manager.findOrder(account.getDescriptor(), orderNo);
				return order;
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get order for: " + orderNo);
			}
		}
		return null;
	}

	@Override
	public NetPosition getNetPosition(Contract instrument) {
		AccountDescription account = session;
		if (account != null) {
			try {
				NetPosition position = OrderEntryAPI.getInstance().getPositionFor(account.getDescriptor(),
						account.getDescriptor().getOrder(), instrument);
				return position;
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get net position for: " + instrument);
			}
		}
		return null;
	}

	@Override
	public OrderPlacedInfo placeOrder(MultiLegOrder order, Initiator initiator) {
		AccountDescription account = session;
		if (account != null) {
			try {
				OrderEvent context = createAlgoContext(initiator);
				TradingMode mode_id = account.getDescriptor().getOrder();
				OrdersManager manager = OrderEntryAPI.getInstance().getBookForMode(mode_id).getOrdersManager();
				// Only the first result entry is returned; a null or empty result gives null.
				ObjectListView replaced = manager.placeOrder(account, order, context, null);
				if (replaced != null && replaced.size() > 0)
					return (OrderPlacedInfo) replaced.first();
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - place order: " + order);
			}
		}
		return null;
	}

	@Override
	public OrderReplacedInfo replaceOrder(CVSOrder current, MultiLegOrder newOrder, Initiator initiator) {
		AccountDescription account = session;
		if (account != null) {
			try {
				OrderEvent context = createAlgoContext(initiator);
				TradingMode mode_id = account.getDescriptor().getOrder();
				OrdersManager manager = OrderEntryAPI.getInstance().getBookForMode(mode_id).getOrdersManager();
				// A replace is sent as a one-element ReplaceOrderInfo list through
				// cancelOrdersSimple. The temporary list is released right after that call, before
				// the result is checked.
				ReplaceOrderInfo removed = new ReplaceOrderInfo(current, newOrder, account);
				ObjectList replace = new ObjectList(1);
				replace.add(removed);
				ObjectListView replaced = manager.cancelOrdersSimple(replace.getView(), context, false, null);
				replace.release();
				if (replaced != null && replaced.size() > 0)
					return (OrderReplacedInfo) replaced.first();
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - replace order: " + current + " with: " + newOrder);
			}
		}
		return null;

	}

	@Override
	public OrderIdentity cancelOrder(CVSOrder order, Initiator initiator) {
		AccountDescription account = session;
		if (account != null) {
			try {
				OrderEvent context = createAlgoContext(initiator);
				TradingMode mode_id = account.getDescriptor().getOrder();
				OrdersManager manager = OrderEntryAPI.getInstance().getBookForMode(mode_id).getOrdersManager();
				ObjectList remove = new ObjectList(1);
				remove.add(order);
				// cancelOrders takes a list, so the single order is wrapped in a one-element list
				// that is released after the call.
				ObjectListView cancelled = manager.cancelOrders(remove.getView(), context, false, null);
				remove.release();
				if (cancelled != null && cancelled.size() > 0)
					return (OrderIdentity) cancelled.first();
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - cancel order: " + order);
			}
		}
		return null;

	}

	@Override
	public void addOrderListener(OrderListener l) {
		orderListeners.add(l);
	}

	@Override
	public void removeOrderListener(OrderListener l) {
		orderListeners.removeIdentity(l);
	}

	/**
	 * Holds the listener list's monitor during the loop; a listener that throws stops delivery to
	 * those after it.
	 */
	void notifyOrderChanged(CVSOrder order) {
		synchronized (orderListeners) {
			for (OrderListener tl : (Iterable<OrderListener>) orderListeners)
				tl.onOrderChanged(order);
		}
	}

	void notifyAlgoChanged(OrderEntry algo) {
		synchronized (orderListeners) {
			for (OrderListener tl : (Iterable<OrderListener>) orderListeners)
				tl.onOrderStatusChanged(algo);
		}
	}

	/**
	 * Builds the OrderEvent sent with every place, replace and cancel: a fixed name, operation and
	 * title, marked automatic and sourced from ALGO_TRADING.
	 */
	private OrderEvent createAlgoContext(Initiator initiator) {
		String name = "TD-Algo";
		String title = "Trading Algo";
		String operation = "Trading Operation";
		MessageView descriptor = null;
		AccountDescription account = session;
		// Without an account (after release) the descriptor stays null.
		if (account != null)
			descriptor = account.getDescriptor();
		OrderEvent context = new OrderEvent(descriptor, name, operation, title);
		context.setAuto(true);
		context.setOrderSource(OrderSource.ALGO_TRADING);
		return context;
	}

}
