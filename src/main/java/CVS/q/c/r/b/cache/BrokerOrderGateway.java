/*
 * Adapts one account to the order entry API. It looks up working orders, single orders and the net
 * position for a contract, and it sends replace and cancel requests for one order at a time. Each
 * call copies the account field into a local first, so once release() clears the field every call
 * returns null. Any Throwable is reported and also turns into null. An execution feed built with
 * this gateway and the account runs until release, and the package-private notify methods pass
 * events to the registered OrderListener objects.
 */
package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrdersManager;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;

public class BrokerOrderGateway extends LifecycleObject implements OrderGateway {
	private AccountDescription account;
	
	/**
	 * Registered OrderListener objects; the notify methods lock on this list while they iterate
	 * it.
	 */
	private ObjectList listeners; // List<OrderListener>
	
	private ExecutionFeed feed;
	
	public BrokerOrderGateway(AccountDescription account) {
		this.account = account;
		
		listeners = new ObjectList(1);
		
		feed = new ExecutionFeed(this, account);
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		// The feed is stopped before the listener list is released and the account is cleared.
		feed.stop();
		
		listeners.release();
		
		account = null;
		
		super.release();
	}
	
	/* OrderGateway Interface */
	
	public ObjectListView getWorkingOrders() {
		AccountDescription account = this.account;
		
		if (account != null) {
			try {
				OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
				
				// The account's own descriptor supplies the trading mode that is passed along with
				// the account.
				TradingMode mode = account.getDescriptor().getOrder();
				
				return orderAPI.getWorkingOrders(account, mode);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get working orders");
			}
		}
		
		return null;
	}
	
	public CVSOrder getOrder(String orderId) {
		AccountDescription account = this.account;
		
		if (account != null) {
			try {
				OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
				
				TradingMode mode = account.getDescriptor().getOrder();
				
				OrdersManager ordersManager = orderAPI.getBookForMode(mode).getOrdersManager();
				
				// The order is found by id under this account's descriptor, in the orders manager
				// of the book for the account's mode.
				return ordersManager.findOrder(account.getDescriptor(), orderId);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get order for: " + orderId);
			}
		}
		
		return null;
	}
	
	public NetPosition getNetPosition(Contract contract) {
		AccountDescription account = this.account;
		
		if (account != null) {
			try {
				OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
				
				// The descriptor is passed both as the account and, through getOrder, as the
				// source of the trading mode.
				return orderAPI.getPositionFor(account.getDescriptor(), account.getDescriptor().getOrder(), contract);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - get net position for: " + contract);
			}
		}
		
		return null;
	}
	
	public OrderReplacedInfo replaceOrder(CVSOrder order, MultiLegOrder entry, OrderSource source) {
		AccountDescription account = this.account;
		
		if (account != null) {
			try {
				OrderEvent orderContext = createOrderContext(source);
				
				OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
				
				TradingMode mode = account.getDescriptor().getOrder();
				
				OrdersManager ordersManager = orderAPI.getBookForMode(mode).getOrdersManager();
				
				// The request is a one-element list holding a ReplaceOrderInfo for the old order,
				// the new entry and the account. It goes through cancelOrdersSimple, and only the
				// first result is returned, cast to OrderReplacedInfo.
				ReplaceOrderInfo replaceOrderInfo = new ReplaceOrderInfo(order, entry, account);
				
				ObjectList infos = new ObjectList(1);
				
				infos.add(replaceOrderInfo);
				
				ObjectListView results = ordersManager.cancelOrdersSimple(infos.getView(), orderContext, false, null);
				
				// The temporary list is released once the call returns; a null or empty result
				// falls through to a null return.
				infos.release();
				
				if (results != null && results.size() > 0) {
					return (OrderReplacedInfo) results.first();
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - replace order: " + order + " with: " + entry);
			}
		}
		
		return null;
	}
	
	public OrderIdentity cancelOrder(CVSOrder order, OrderSource source) {
		AccountDescription account = this.account;
		
		if (account != null) {
			try {
				OrderEvent orderContext = createOrderContext(source);
				
				OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
				
				TradingMode mode = account.getDescriptor().getOrder();
				
				OrdersManager ordersManager = orderAPI.getBookForMode(mode).getOrdersManager();
				
				ObjectList orders = new ObjectList(1);
				
				// Same single-element pattern as replaceOrder, with the first result taken as the
				// OrderIdentity.
				orders.add(order);
				
				ObjectListView results = ordersManager.cancelOrders(orders.getView(), orderContext, false, null);
				
				orders.release();
				
				if (results != null && results.size() > 0) {
					return (OrderIdentity) results.first();
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TDA - OEAPI[" + account + "] - cancel order: " + order);
			}
		}
		
		return null;
	}
	
	/* OrderGateway Interface */
	
	public void addListener(OrderListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(OrderListener listener) {
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Listeners run while the list's lock is held, so a listener that blocks delays every listener
	 * after it.
	 */
	void notifyExecution(OrderEntry entry) {
		synchronized(listeners) {
			for (OrderListener listener : (Iterable<OrderListener>) listeners) {
				listener.onExecution(entry);
			}
		}
	}
	
	void notifyOrderUpdate(CVSOrder order) {
		synchronized(listeners) {
			for (OrderListener listener : (Iterable<OrderListener>) listeners) {
				listener.onOrderUpdate(order);
			}
		}
	}
	
	void notifyAccountUpdate(AccountDescription account) {
		synchronized(listeners) {
			for (OrderListener listener : (Iterable<OrderListener>) listeners) {
				listener.onAccountUpdate(account);
			}
		}
	}
	
	/**
	 * Builds the context for replace and cancel requests. The account descriptor is used as the
	 * Security when it is one, and null otherwise; the context is always marked automatic with a
	 * desktop order source.
	 */
	private OrderEvent createOrderContext(OrderSource source) {
		String APP_NAME = "Chart";
		String GROUP_NAME = "Chart";
		
		String summary = "Trading Operation";
		
		Security security = null;
		
		AccountDescription account = this.account;
		
		if (account != null) {
			MessageView descriptor = account.getDescriptor();
			
			if (descriptor instanceof Security) {
				security = (Security) descriptor;
			}
		}
		
		OrderEvent orderContext = new OrderEvent(security, APP_NAME, summary, GROUP_NAME);
		
		orderContext.setAuto(true);
		
		orderContext.setOrderSource(CVS.order.OrderSource.DESKTOP);
		
		return orderContext;
	}
	
}
