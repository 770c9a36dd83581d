/*
 * Subscribes to one contract's order book at construction and, after start(), turns order updates
 * and fills into actions queued on the ActionQueue. Events arriving while stopped are dropped, not
 * buffered. The notify methods forward to the OrderEventListener. They do nothing once release()
 * has unhooked the book and cleared the listener and queue.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.algo.ActionQueue;
import CVS.H.a.quote.TradingDataSource;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.OrderStatus;
import CVS.util.ConsoleLogger;

import qst.trading.bridge.ITradingId;

/**
 * Listens to the order book for one contract and, while started, posts actions for order updates and fills.
 */
class OrderTracker extends LifecycleObject {
	private ITradingId tradingId;
	private OrderEventListener listener;
	private Contract subscription;
	private OrderBookListener orderListener;
	private TradingDataSource orderBook;
	private ActionQueue sink;
	/**
	 * False until start(), and it gates both onOrderUpdated and onFill.
	 */
	private boolean active;
	
	public OrderTracker(OrderEventListener listener, ITradingId tradingId, Contract subscription,
			TradingDataSource orderBook, ActionQueue sink) {
		this.listener = listener;
		this.tradingId = tradingId;
		this.orderBook = orderBook;
		this.sink = sink;
		// resolve the subscription
		this.subscription = ContractFactory.getInstance().resolveFully(subscription);
		// The order-book listener receives the resolved contract, not the one passed in.
		orderListener = new OrderBookListener(this, this.subscription);
		// Registration happens at once, but updates are ignored until start() sets active.
		orderBook.addOrderListener(orderListener);
		
		active = false;
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// Unregistering before dropping the book stops further callbacks into this tracker.
		if (orderBook != null) {
			orderBook.removeOrderListener(orderListener);
			orderBook = null;
		}
		sink = null;
		listener = null;
		super.release();
	}

	void onOrderUpdated(CVSOrder order) {
		if (!active) {
			return;
		}
		log("post UPDATED order: " + order.getThisOrderId());
		// Every update first queues a remove action for the order, then at most one more action
		// chosen by state. Any other state queues only the remove.
		OrderRemoveAction removeAction = new OrderRemoveAction(this, order);
		// The field is read once into a local, so the null check and each enqueue use the same
		// reference even if release() clears the field meanwhile.
		ActionQueue s = sink;
		if (s != null) {
			s.enqueue(removeAction);
		}
		
		if (order.getState() == OrderStatus.CANCELED) {
			// A cancel that carries a replacing-order tag queues only the remove action.
			if (order.getTag(OrderLinkType.REPLACING_ORDER) == null) {
				// cancel without a replacing order
				OrderAddAction addAction = new OrderAddAction(this, order);
				if (s != null) {
					s.enqueue(addAction); 
				}
			}
		} else if (order.getState() == OrderStatus.NEW_ORDER) {
			OrderChangeAction changeAction = new OrderChangeAction(this, order);
			if (s != null) {
				s.enqueue(changeAction);
			}
		} else if (order.getState() == OrderStatus.REPLACING) {
			// The cancelled order is looked up by its tag. If the order is missing or the book was
			// released, the replace action gets null for it.
			CVSOrder cancelled = findOrder(order.getTag(OrderLinkType.CANCELLED_ORDER));
			OrderReplaceAction replaceAction = new OrderReplaceAction(this, cancelled, order);
			if (s != null) {
				s.enqueue(replaceAction);
			}
		}
	}
	
	void onFill(FilledOrder order) {
		// Fills for orders not found in the book are dropped. This lookup runs before the active
		// check, so it happens even while stopped.
		CVSOrder submitted = findOrder(order.getOrderId());
		if (submitted == null) {
			return;
		}
		if (!active) {
			return;
		}
		log("post FILLED order: " + submitted.getThisOrderId());
		OrderFillAction fillAction = new OrderFillAction(this, submitted, order);
		ActionQueue s = sink;
		if (s != null) {
			s.enqueue(fillAction);
		}
	}
	
	/**
	 * Returns null after release() or when the book has no order with that id.
	 */
	CVSOrder findOrder(String id) {
		CVSOrder order = null;
		TradingDataSource src = orderBook;
		if (src != null) {
			order = src.getOrder(id);
		}
		return order;
	}

	/**
	 * Each notify method reads the listener once and does nothing after release() has cleared it.
	 */
	final void notifyOrder(CVSOrder order) {
		OrderEventListener l = listener;
		if (l != null) {
			l.orderAdded(order);
		}
	}
	
	final void notifyOrderChange(CVSOrder order) {
		OrderEventListener l = listener;
		if (l != null) {
			l.orderRemoved(order);
		}
	}

	final void notifyOrderReplace(CVSOrder order) {
		OrderEventListener l = listener;
		if (l != null) {
			l.orderChanged(order);
		}
	}

	void notifyReplace(CVSOrder old, CVSOrder newOrder) {
		OrderEventListener l = listener;
		if (l != null) {
			l.orderReplaced(old, newOrder);
		}
	}

	void notifyFill(CVSOrder order, FilledOrder fill) {
		OrderEventListener l = listener;
		if (l != null) {
			l.orderRejected(order, fill);
		}
	}
	
	/**
	 * start() and stop() only flip the gate, and the order-book listener stays registered until
	 * release().
	 */
	public void start() {
		active = true;
	}
	
	public void stop() {
		active = false;
	}

	private void log(String message) {
		// Each line is prefixed with the trading id.
		ConsoleLogger.println("TAG - " + tradingId + " - " + message);
	}
	
}
