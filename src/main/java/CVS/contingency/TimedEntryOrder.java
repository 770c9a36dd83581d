/*
 * Places one entry order for a contract once a set time is reached. register schedules a
 * TimedEntryTask that calls trigger every 200 ms. trigger checks status, registration, service
 * state and remaining time, then builds a day order from the BUY_SELL, ORDER_TYPE, PRICE, QUANTITY
 * and SPECIAL_INSTRUCTIONS attributes, places it, stores its id in orderId and marks the
 * contingency COMPLETED. Until then, getLinkedOrders exposes an unplaced order built the same way.
 * After placement, onOrder follows the order by orderId through cancel/replace and deletes the
 * contingency on cancel, expiry or rejection.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.quotes.ServiceLocator;
import CVS.r.order.MultiLegOrder;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.util.TaskSchedulerHolder;
import app.order.text.OrderStatusHelper;

class TimedEntryOrder extends SimpleContingency {

	/**
	 * Id of the placed entry order, or null until trigger places one; trigger places only while it
	 * is null, and getLinkedOrders refreshes the unplaced order only while it is null.
	 */
	private String orderId;

	/**
	 * Unplaced order created in initialize and refilled by getLinkedOrders; orderRelation
	 * recognises it by reference.
	 */
	private CVSOrder entryOrder;

	/**
	 * Guards outbox and entryOrder while getLinkedOrders rebuilds them.
	 */
	private Object lock;

	/**
	 * One-slot list reused by getLinkedOrders; it is cleared on every call, so a view returned
	 * earlier changes with the next call.
	 */
	private ObjectList outbox;

	/**
	 * Cancelled in release and unregister, and before register replaces it, so at most one task
	 * from this object is left running.
	 */
	private TimedEntryTask activationTask; // schedule activation

	public TimedEntryOrder() {
		super(CVS.contingency.OrderType.TIMED_ENTRY);
	}

	/**
	 * The time goes into DATE_AND_TIME_OFFSET; special instructions start as an empty string.
	 */
	public TimedEntryOrder(Contract c, long time) {
		super(CVS.contingency.OrderType.TIMED_ENTRY);
		setAttribute(OrderParameter.CONTRACT, c);
		setAttribute(OrderParameter.DATE_AND_TIME_OFFSET, Long.valueOf(time));
		setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, "");
	}

	@Override
	public void release() {
		// A second release returns here without cancelling the task again or calling
		// super.release.
		if (isReleased2()) {
			return;
		}
		if (activationTask != null) {
			activationTask.cancel();
		}
		super.release();
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Creates the state that getLinkedOrders and orderRelation rely on: the lock, the unplaced
		// order and the outbox.
		lock = new Object();
		entryOrder = newUnplacedOrder();
		outbox = new ObjectList(1);
	}

	@Override
	public ContingencyRole updateRelation(OrderEntry order) {
		// An entry with a null id never relates. An id equal to orderId is the ENTRY leg. Any
		// other id is left to the superclass.
		final String s = order.getOrderId();
		if (s == null)
			return ContingencyRole.NONE;
		if (SwingUtils2.equalsNullSafe(orderId, s)) {
			return ContingencyRole.ENTRY;
		}

		return super.updateRelation(order);
	}

	@Override
	public ContingencyRole orderRelation(CVSOrder order) {
		// The unplaced order matches by identity; a placed order matches when its THIS_ORDER tag
		// equals orderId.
		if (order == entryOrder)
			return ContingencyRole.ENTRY;
		final String s = order.getTag(OrderLinkType.THIS_ORDER);
		if (s == null)
			return ContingencyRole.NONE;
		if (SwingUtils2.equalsNullSafe(orderId, s)) {
			return ContingencyRole.ENTRY;
		}

		return super.orderRelation(order);
	}

	@Override
	public ObjectListView getLinkedOrders() {
		// Result by case: an empty view when not registered; null once the status has left NEW; an
		// empty view after an order was placed; otherwise a one-element view holding the refreshed
		// unplaced order.
		synchronized (lock) {
			outbox.clear();
			if (!isRegistered()) {
				return outbox.getView();
			}

			if (getStatus() != OrderState2.NEW) {
				return null;
			}

			if (orderId == null) {

				// buildOrder returns null for a limit type with no price, and the outbox then
				// stays empty.
				MultiLegOrder draft = buildOrder(false);
				if (draft != null) {
					entryOrder.setAccount(getAccount());
					// The source time is read before copyFromLeg and written back after it, so an
					// existing timestamp survives each refresh. Without one, the creation date is
					// used, then a timestamp built from the draft's leg security. The chosen value
					// becomes both source and target time.
					Timestamp2 t = entryOrder.getSourceTime();
					if (t == null) {
						t = getCreationDate();
						if (t == null) {
							t = new Timestamp2(draft.getCurrentLegSecurity());
						}
					}
					entryOrder.copyFromLeg(draft);
					entryOrder.setSourceTime(t);
					entryOrder.setTargetTime(t);
					initOrder(entryOrder, entryOrder);
					outbox.add(entryOrder);
				}
			}
		}

		return outbox.getView();
	}

	@Override
	public boolean matches(ExecutionEvent e) {
		// Only price changes and order updates are handled.
		if (e == ExecutionEvent.PRICE_CHANGED || e == ExecutionEvent.ORDER_UPDATE)
			return true;
		return false;
	}

	@Override
	protected void onOrder(CVSOrder order) {
		// Nothing is tracked until trigger has placed an order.
		if (orderId == null) {
			return;
		}

		// A cancel/replace names the replaced id in CANCELLED_ORDER. Example: orderId "100" and an
		// update tagged CANCELLED_ORDER "100" with id "101" keep "100" via addContingencyId and
		// move tracking to "101".
		String cancel = order.getTag(OrderLinkType.CANCELLED_ORDER);
		if (SwingUtils2.equalsNullSafe(orderId, cancel)) {
			addContingencyId(orderId);
			orderId = order.getThisOrderId();
		}
		// Updates for any other order stop here.
		if (!SwingUtils2.equalsNullSafe(orderId, order.getThisOrderId())) {
			return;
		}

		ContingencyLog.logEvent(this, order.describe());

		// Cancellation without replacement, expiry and rejection each end the contingency as
		// DELETED. Any other state goes to applyOrderTypes.
		if (OrderStatusHelper.isCanceledNotReplaced(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
			return;
		}
		if (OrderStatusHelper.isExpired(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
			return;
		}
		if (order.getState() == OrderStatus.REJECTED) {
			setStatus(OrderState2.DELETED, "order rejected #" + order.getThisOrderId());
			return;
		}
		applyOrderTypes(order);
	}

	/**
	 * Subclass hook; onMarketData calls it only when this contract's last price differs from the
	 * previous one.
	 */
	protected void onPriceChanged(double price) {
	}

	/**
	 * Last price seen for the contract; it starts as NaN and is used to skip repeated prices.
	 */
	double lastPrice = Double.NaN;

	@Override
	protected void onMarketData(QuoteSnapshot e) {
		// Quotes are ignored until isReadyToSend, when there is no contract, when the quote has no
		// source, and when the source is another contract.
		if (!isReadyToSend())
			return;

		final Contract c = getOrder();
		if (c == null)
			return;
		if (e.source == null)
			return;
		if (c.equals(e.source)) {
			if (isEqualPrice(lastPrice, e.lastPrice))
				return;
			lastPrice = e.lastPrice;
			onPriceChanged(e.lastPrice);
		}
	}

	@Override
	public void register(CacheServices s, String reason) {
		super.register(s, reason);
		// Applies order types to the order found by orderId before the time check. A trigger time
		// already past at registration deletes the contingency and schedules no task.
		applyOrderTypes(findOrder(getAccount(), orderId));
		if (timeUntilTrigger() < 0) {
			setStatus(OrderState2.DELETED, "contingency offline at activation time"); // too late
			return;
		}

		// Cancelling first means a repeated register leaves one 200 ms repeating task.
		if (activationTask != null) {
			activationTask.cancel();
		}
		activationTask = new TimedEntryTask(this);
		TaskSchedulerHolder.getInstance().getGroup("Order Entry")
				.attachRepeating(activationTask, 200L, 200L);
	}

	@Override
	public void unregister(CacheServices s, String reason) {
		if (activationTask != null) {
			activationTask.cancel();
		}
		// The placed order is cancelled here unless the contingency is replicated.
		if (!isReplicated()) {
			cancelOrder(findOrder(getAccount(), orderId), reason);
		}
		super.unregister(s, reason);
	}

	/**
	 * Milliseconds left: DATE_AND_TIME minus the contract's getElapsed value. DATE_AND_TIME must
	 * be set, because a null value throws on unboxing. Example: 10000 and 9800 give 200, so the
	 * order is not yet due.
	 */
	private long timeUntilTrigger() {
		long localTime = getOrder().getElapsed();
		return ((Long) getAttribute(OrderParameter.DATE_AND_TIME)) - localTime;
	}

	/**
	 * @param async true if building the order when the activation time arrives
	 * @return null if building activation order is not feasible
	 */
	private MultiLegOrder buildOrder(boolean async) {

		final Side action = (Side) getAttribute(OrderParameter.BUY_SELL);
		final OrderType otype = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
		// PRICE and QUANTITY are unboxed, so both must be set; the price may still be NaN.
		final double tp = (Double) getAttribute(OrderParameter.PRICE);
		final int tq = (Integer) getAttribute(OrderParameter.QUANTITY);

		double lmt;
		// for the limit type, it is possible that price is not initialized
		if (OrderEntryUtilities.isLimitType(otype)) {
			if (Double.isNaN(tp)) {
				return null;
			} else {
				lmt = tp;
			}

		} else {
			// Non-limit types pass NaN as the limit price.
			lmt = Double.NaN;
		}

		// A special-instructions string, when present, becomes the order's exchange.
		MultiLegOrder eo = OrderEntryFactory.buildDayOrder(null, action, tq, getOrder(), lmt, otype, Double.NaN);
		final Object si = getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
		if (eo != null) {
			if (si instanceof String) {
				eo.setExchange((String) si);
			}
		}
		return eo;
	}

	/**
	 * Synchronized on this, so task ticks and calls from applyEditFields run one at a time;
	 * together with the orderId check, this keeps placement to a single order.
	 */
	protected synchronized void trigger() {
	
		// While not NEW, unregistered, with the service disabled, or before the due time, it
		// returns quietly, and the next 200 ms tick checks again.
		if (getStatus() != OrderState2.NEW) {
			return;
		}
		if (!isRegistered()) {
			return;
		}
		if (!ServiceLocator.getInstance().isEnabled()) {
			return;
		}

		long remaining = timeUntilTrigger();

		if (remaining > 0) {
			return;
		}

		// only once

		if (orderId != null) {
			return;
		}

		// more than a minute past the trigger time
		if (remaining < -60000L) {
			setStatus(OrderState2.DELETED, "trigger time has passed");
			return;
		}

		if (!isEnabled()) {
			setStatus(OrderState2.DELETED, "contingency offline at activation time"); // too late
			return;
		}

		try {
			// A null build (a limit type without a price) returns with the status still NEW, so a
			// later tick retries.
			final MultiLegOrder eo = buildOrder(true);
			if (eo == null)
				return;

			addContingencyId(orderId);
			orderId = placeOrder(findPosition(getAccount()), eo, "assureQuantityAndPrice")
					.getOrderIdStr();
			// save runs after orderId is set, so what it stores includes the new id.
			save();

			setStatus(OrderState2.COMPLETED, "assureQuantityAndPrice");
		} catch (ContingencyException e1) {
			onError(e1);
		} catch (Throwable e1) {
			ConsoleLogger.println("wrong exchange time");
		}
	}

	@Override
	public double getAveragePrice() {
		// Limit types report the configured PRICE; other types report NaN.
		if (OrderEntryUtilities.isLimitType((OrderType) getAttribute(OrderParameter.ORDER_TYPE))) {
			return (Double) getAttribute(OrderParameter.PRICE);
		}
		return Double.NaN;
	}
	
	@Override
	public void applyUpdate(CVSOrder src, MultiLegOrder ed, OrderEvent e) {
		// Acts only when src is, by identity, the unplaced order that getLinkedOrders returns
		// first; calling it also refreshes that order. Quantity shifts by the edited quantity
		// minus src's remaining quantity. Example: QUANTITY 10, remaining 10, edited to 12 gives
		// 12.
		final ObjectListView ol = getLinkedOrders();
		boolean found = src == (ol!= null ? (CVSOrder)ol.first() : null); // compare by pointer 
		if (found) {
			setAttribute(OrderParameter.PRICE, Double.valueOf(ed.getPrice()), true);
			setAttribute(OrderParameter.ORDER_TYPE, ed.getRouting(), true);
			final int diff = ed.getCurrentLegQuantity() - src.getRemainingQty();
			final int q = ((Integer) getAttribute(OrderParameter.QUANTITY)) + diff;
			setAttribute(OrderParameter.QUANTITY, Integer.valueOf(q), true);
			ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + (e.getReason()));
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String s) {
		// The new id is passed to addContingencyId before it replaces orderId.
		addContingencyId(s);
		orderId = s;
	}

	@Override
	protected void applyEditFields(AbstractOrder o) {
		super.applyEditFields(o);
		setAttribute(OrderParameter.BUY_SELL, o.getField(OrderParameter.BUY_SELL));
		setAttribute(OrderParameter.QUANTITY, o.getField(OrderParameter.QUANTITY));
		setAttribute(OrderParameter.PRICE, o.getField(OrderParameter.PRICE));
		setAttribute(OrderParameter.DATE_AND_TIME, o.getField(OrderParameter.DATE_AND_TIME));
		setAttribute(OrderParameter.ORDER_TYPE, o.getField(OrderParameter.ORDER_TYPE));
		setAttribute(OrderParameter.OFFSET, o.getField(OrderParameter.OFFSET));
		setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, o.getField(OrderParameter.SPECIAL_INSTRUCTIONS));
		// When registered, trigger runs at once, so an edit that makes the time due places without
		// waiting for a tick.
		if (isRegistered()) {
			trigger();
			notifyOrderChange();
		}
	}

	@Override
	public String getTypeName() {
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append(super.getTypeName());
		OrderType ot = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
		// Only MKT gets "@" and the type appended. The builder goes back to the pool after
		// toString.
		if (ot == OrderType.MKT) {
			sb.append("@");
			sb.append(ot);
		}
		String name = sb.toString();
		StringBuilderPool.recycle(sb);
		return name;
	}
}
