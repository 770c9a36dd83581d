package CVS.contingency;

import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.TimeWeightedOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Strategy for executing the TWAP strategy.
 */
public class TwapStrategy extends SimpleContingency {

	/** Orders placed by the contingency
	 *
	 * Key in this map is order->getKey() of the order.
	 * The stored <code>value</code> is the quantity of the order
	 */
	NullSafeHashtable placedOrders;
	/** Order tickets placed by the contingency. */
	ObjectList placedTickets;

	/** Quantity of orders placed by the contingency.
	 * We use a {@link java.util.concurrent.atomic.AtomicInteger} because this counter will be accessed from other threads asynchronously.
	 */
	AtomicInteger placedQty = new AtomicInteger(0);

	/** Tickets to execute at scheduled times. */
	private ObjectList levelTickets;
	/** Orders which should exist (existing, pending, unplaced) at one moment for this contingency. */
	private ObjectList orders;

	/** List of scheduled tasks to be executed. Scheduled means that they may be not actually active yet. */
	ObjectList pendingTasks;
	/** List of stand by tasks. */
	ObjectList standByTasks;

	/** Lock guarding the ticket and task lists. */
	final Object lock = new Object();

	/** Chosen login info for placing an order. */
	AccountSettings loginInfo;

	/** Execution context. */
	private TimerGroup executor;

	/** Task for checking TWAP contingency.
	 *
	 * Checks two things <br>
	 * - the TWAP tasks in stand by should be executed when the OE bridge is connected <br>
	 *
	 * - if no tasks are running, the order should be stopped
	 */
	private TwapCheckTask checkTask;

	/** Create a TWAP strategy. */
	public TwapStrategy() {
		super(CVS.contingency.OrderType.TIME_WEIGHTED_AVERAGE_PRICE);
	}

	/** Create a TWAP order created by trader.
	 * @param securityInfo the contract of the order.
	 * */
	public TwapStrategy(Contract securityInfo) {
		super(CVS.contingency.OrderType.TIME_WEIGHTED_AVERAGE_PRICE);
		setAttribute(OrderParameter.CONTRACT, securityInfo);
	}

	/** Does defaut initialization when the contingency is created. */
	@Override
	protected void initialize() {
		super.initialize();
		// Place-order tasks run on the shared "TWAP" timer group, not on the caller's thread.
		this.executor = TimerRegistry.getInstance().getGroup("TWAP");

		placedOrders = new NullSafeHashtable();
		this.placedTickets = new ObjectList();

		this.levelTickets = new ObjectList();
		this.orders = new ObjectList();

		this.pendingTasks = new ObjectList();
		this.standByTasks = new ObjectList();

		// cancelTasks() calls checkTask.cancel() without a null check, so it must not run once
		// release() has cleared this field.
		this.checkTask = new TwapCheckTask(this);
	}

	/** Call this when the strategy should be destroyed. */
	@Override
	public void release() {
		// Repeated calls are ignored once the strategy is released.
		if (isReleased2()) return;

		// Tasks are cancelled before the lists are released, so no scheduled task runs against
		// released lists.
		cancelTasks();

		placedOrders.clear();
		placedTickets.release();
		levelTickets.release();
		orders.release();
		pendingTasks.release();
		standByTasks.release();

		checkTask = null;
	}

	@Override
	public ObjectListView getLinkedOrders() {
		synchronized (lock) {
			if (!isRegistered()) {
				return orders.getView();
			} else {
				// When registered, a strategy that is no longer NEW returns null here; callers
				// must handle that.
				if (getStatus() != OrderState2.NEW) return null;
				// If registered recalculate order values but preserve source ticket history.

				int size = levelTickets.size()-orders.size();

				// Add new orders
				for (int i=0;i<size;i++) {
					// size is the number of level tickets without a matching order; when positive,
					// that many unplaced orders are appended so orders and levelTickets line up
					// index by index.
					CVSOrder lo = newUnplacedOrder();
					lo.setAccount(getAccount());
					orders.add(lo);
				}

				// Remove deleted orders
				for (int i=0;i<-size;i++) {
					// When size is negative, surplus orders stay in the list and are only marked
					// deleted. Example: 5 orders and 3 tickets give size -2, so orders 3 and 4 are
					// marked deleted.
					CVSOrder lo = (CVSOrder) orders.get(levelTickets.size() + i);
					if (lo != null) lo.setState(OrderStatus.UNPLACED_DELETED);
				}

				// Adjust present orders
				for (int i=0;i<levelTickets.size();i++) {
					MultiLegOrder ticket = (MultiLegOrder) levelTickets.get(i);
					// After the two loops above, orders.size() is at least levelTickets.size(), so
					// index i exists.
					CVSOrder lo = (CVSOrder) orders.get(i);

					if ((ticket != null) && (lo != null)) {
						// An order keeps the source time it was first given. Otherwise it falls
						// back to the creation date, then to a timestamp built from the ticket's
						// security.
						Timestamp2 sourceTime = lo.getSourceTime();

						if (sourceTime == null) {
							sourceTime = getCreationDate();
							if (sourceTime == null) {
								sourceTime = new Timestamp2(ticket.getCurrentLegSecurity());
							}
						}

						// copyFromLeg overwrites the order from the ticket, so the source time is
						// captured before it and written back after it.
						lo.copyFromLeg(ticket);
						// Force ticket specific properties
						lo.setSourceTime(sourceTime);
						lo.setTargetTime(sourceTime);
						initOrder(lo, lo);
						lo.setState(OrderStatus.UNPLACED);
					}
				}

			}
		}
		return orders.getView();
	}

	/**
	 * Do a preparation at time when placed order tickets are not changing status.
	 * Note: levelTickets are tickets in order of the time.
	 * Other events like user's edit and new order placing will trigger this method.
	 * On the other hand order updates should not trigger this method.
	 */
	final void prepareLevels() {
		// START_TIMESTAMP and DELAY_TIME must be set as Long values; a missing value throws on
		// unboxing.
		long startTimestamp = (Long) getAttribute(OrderParameter.START_TIMESTAMP);

		// The start time read from user input must be converted to local Gmt server offset.
		startTimestamp += CalendarClock.setServerOffset(startTimestamp)
						  - TimeOffsets.exchangeToGmtOffset(startTimestamp, TimeOffsets.basisOf(getOrder()), TimeOffsets.calendarOf(getOrder()));

		long delayTime = (Long) getAttribute(OrderParameter.DELAY_TIME);

		synchronized (lock) {
			// Levels are rebuilt from scratch on every call.
			levelTickets.clear();

			// Only levels from placedOrders.size() onward are created, and level i becomes valid
			// at start + i * delay. Example: 5 orders with 2 placed, a 10:00 start and a 60000 ms
			// delay give tickets for levels 2, 3 and 4 at 10:02, 10:03 and 10:04.
			int size = placedOrders.size();
			TimeWeightedOrder ti = (TimeWeightedOrder) getOrderInfo();
			int quantities = ti.getNoOfOrders();

			// If the placed count already reaches the number of orders, levelTickets stays empty.
			if (size < quantities) {
				for (int i=size;i<quantities;i++) {
					MultiLegOrder ticket = ti.createOrder(i);
					ticket.setValidUntil(startTimestamp + i*delayTime);
					levelTickets.add(ticket);
				}
			}
		}
	}

	/** Schedule k tasks for k placeable orders. */
	private void scheduleTasks() {
		// Old tasks are cancelled first so a reschedule after an edit cannot place a level twice.
		// This also stops the check task, which is scheduled again below.
		cancelTasks();
		// The check task is re-armed at the end of this block to run every 100 ms.
		synchronized (lock) {
			int lvl = -1;
			for (MultiLegOrder ticket : (Iterable<MultiLegOrder>)levelTickets) {
				lvl++;
				// Task levels count from 0 within levelTickets; this differs from the createOrder
				// index once some orders are placed.
				PlaceOrderTask task = new PlaceOrderTask(this,ticket, lvl);
				// Schedule planned task
				pendingTasks.add(task);
				DateTime time = new DateTime(ticket.getValidUntil());
				executor.scheduleAtTime(task, time);
			}

			// CheckTask
			TimerRegistry.getInstance().getGroup("TWAP-TaskCheck").scheduleRepeating(checkTask, 100L, 100L);
		}
	}

	/**
	 * Cancel all pending tasks.
	 */
	final void cancelTasks() {
		synchronized (lock) {
			if (pendingTasks!=null) {
				if (pendingTasks.size()>0) {
					for (PlaceOrderTask task : (Iterable<PlaceOrderTask>)pendingTasks) {
						// PlaceOrderTask.cancel() also marks the task as stand-by, which the check
						// task counts as finished.
						task.cancel();
					}
					pendingTasks.clear();
				}
			}
		}
		// This runs outside the lock and requires checkTask to be non-null.
		checkTask.cancel();
	}

	/**
	 * Delete remaining unplaced orders that contain active parameter levels.
	 */
	final void deleteUnplacedOrders() {
		try {
			// This takes the strategy lock, which also guards rebuilding of the orders list.
			synchronized (lock) {
				for (int i=0;i<orders.size();i++) {
					CVSOrder lo = (CVSOrder) orders.get(i);
					lo.setState(OrderStatus.UNPLACED_DELETED);
				}
			}
		} catch (Throwable tx) {
			// Failures are reported, not thrown, so callers still go on to set the final status.
			ErrorReporter.report(tx, getClass(), "TWAP - delete unplaced orders");
		}
	}

	@Override
	public String getTypeName() {
		StringBuilder buf = StringBuilderPool.borrow();
		buf.append(super.getTypeName());

		OrderType ordertype = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
		// Only market orders add the order type to the label.
		if (ordertype == OrderType.MKT) {
			buf.append("@").append(ordertype);
		}

		AbstractOrder ati = getOrderInfo();
		TimeWeightedOrder ti = null;
		if (ati instanceof TimeWeightedOrder) ti = (TimeWeightedOrder) ati;
		if (ti!=null) {
			try {
				// Start time
				long millis = ti.getStartTimestamp();
                DateTime dateTime = new DateTime(millis);
				buf.append(" ").append("Start " + dateTime.toString());
				buf.append(",");
				// Stop time
				millis = ti.getStopTimestamp();
                dateTime = new DateTime(millis);
				buf.append(" ").append("Stop " + dateTime.toString());
				buf.append(",");
				// Interval time
				long delay = ti.getDelayTime();
				buf.append(" ").append("Interval ");
				String timeIntervalStr = "" + delay;
				// A delay that is not a whole number of minutes is shown in truncated seconds.
				// Example: 90000 ms gives "90 seconds", while 120000 ms gives "2 minutes" and
				// 60000 ms gives "1 minute".
				if (delay % 60000 != 0) {
					long p = TimeUnit.MILLISECONDS.toSeconds(delay);
					timeIntervalStr = p + " second" + ((p > 1) ? "s" : "");
				} else {
					long p = delay / 60000L;
					timeIntervalStr = p + " minute" + ((p > 1) ? "s" : "");
				}
				buf.append(timeIntervalStr);
			} catch (Throwable tx) {
				ErrorReporter.report(tx, getClass(), "TWAPContingency - exception when trying to get parameters details");
			}
		}

		String label = buf.toString();
		// The pooled builder is returned only after toString(), so the label does not depend on
		// reused buffer contents.
		StringBuilderPool.recycle(buf);
		return label;
	}

	/** Do insert start, stop, interval. */
	public String getExecutionDetails() {
		try {
			// A new formatter is built per call; it formats in the JVM default zone after the
			// contract offset is applied.
			SimpleDateFormat lve = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
			TimeWeightedOrder ti = (TimeWeightedOrder) getOrderInfo();
			int numberOfOrders = ti.getNoOfOrders();

			Contract contract = getOrder();
			String startTimeAsLocal = lve.format(TimeOffsets.applyContractOffset(ti.getStartTimestamp(), contract));
			String stopTimeAsLocal = lve.format(TimeOffsets.applyContractOffset(ti.getStopTimestamp(), contract));
			String timeIntervalStr = Timestamps.formatInterval(ti.getStartTimestamp(), ti.getStopTimestamp());

			String delayStr = "" + ti.getDelayTime();
			// Unlike getTypeName, units here are always plural.
			if (ti.getDelayTime() % 60000 != 0) {
				long p = (int) TimeUnit.MILLISECONDS.toSeconds(ti.getDelayTime());
				delayStr = p + " seconds";
			} else {
				long p = (int) (ti.getDelayTime() / 60000);
				delayStr = p + " minutes";
			}

			StringBuilder detail = StringBuilderPool.borrow();
			detail.append("startTimeAsLocal=").append(startTimeAsLocal).append(" |");
			detail.append("stopTimeAsLocal=").append(stopTimeAsLocal).append(" |");
			detail.append("timeInterval=").append(timeIntervalStr).append(" |");
			detail.append("delay=").append(delayStr).append(" |");
			detail.append("numberOfOrders=").append(numberOfOrders).append(" |");
			detail.append("placedQty=").append(placedQty.get()).append(" |");

			if (numberOfOrders > 0) {
				detail.append("Tickets:");
				synchronized (lock) {
					for (int i=0;i<numberOfOrders;i++) {
						MultiLegOrder ticket = (MultiLegOrder) levelTickets.get(i);
						detail.append("\nTicket at level ").append(i).append(" ").append((ticket!=null) ? ticket : "null ticket");
						if (ticket!=null) {
							detail.append(" activeAtLocalTime=")
							.append(lve.format(new DateTime(ticket.getValidUntil()).getMillis()));
						}
					}
				}
			}

			String description = detail.toString();
			StringBuilderPool.recycle(detail);
			return description;
		} catch (Throwable tx) {
			// Any failure yields an empty string.
			ErrorReporter.report(tx, getClass(), "TWAPContingency.getExecutionDetails()");
		}
		return "";
	}

	@Override
	public void register(CacheServices broker, String name) {
		super.register(broker, name);

        // loginInfo is set only when a position is found for the account. Without it,
        // PlaceOrderTask skips its connection check and never goes to stand-by.
        AccountDescription accountDesc = findPosition(getAccount());
        if (accountDesc!=null) this.loginInfo = accountDesc.getSettings();

		// Re-calculate values.
		prepareLevels();

		// Logged after prepareLevels so the details show the freshly built levels.
		ContingencyLog.logMessage(this + " TWAP details \n" + getExecutionDetails());

		notifyOrderChange();

		// Scheduling comes last, because tasks are created from the levels just rebuilt.
		this.scheduleTasks();
	}

	/** Remove tasks. */
	@Override
	public void unregister(CacheServices broker, String name) {
		// Tasks are cancelled before unregistering; they also stop on their own when the strategy
		// is not registered.
		this.cancelTasks();
		super.unregister(broker, name);
	}

	/**
	 * Checks strategy status.
	 */
	@Override
	public Label2 getPendingOrder()  {
		Label2 p = super.getPendingOrder();

		if (getStatus() != OrderState2.NEW) return p;

		// Only an exact match of placed and total quantity counts as complete.
		if (placedQty.get() != this.getQuantityKind()) {

			// STOP_TIMESTAMP must be set as a Long.
			long stopTimestamp = (Long) this.getAttribute(OrderParameter.STOP_TIMESTAMP);
			boolean outOfTime = false;
			if (this.getOrder() != null) {
				// The strategy is deleted once the stop timestamp is less than the contract's
				// getElapsed() value.
				if (stopTimestamp - this.getOrder().getElapsed() < 0) {
					outOfTime = true;
				}
			}

			if (outOfTime) {

				setStatus(OrderState2.DELETED, "TWAP - stop time in the past");

			}
		} else {
			// All orders placed.
			deleteUnplacedOrders();
			setStatus(OrderState2.COMPLETED,"TWAP completed");
		}

		return p;
	}

	@Override
	protected void applyEditFields(AbstractOrder clientOrder) {
		super.applyEditFields(clientOrder);

		this.setAttribute(OrderParameter.BUY_SELL, clientOrder.getField(OrderParameter.BUY_SELL));
		this.setAttribute(OrderParameter.ORDER_TYPE, clientOrder.getField(OrderParameter.ORDER_TYPE));
		this.setAttribute(OrderParameter.TOTAL_QUANTITY, clientOrder.getField(OrderParameter.TOTAL_QUANTITY));
		this.setAttribute(OrderParameter.START_TIMESTAMP, clientOrder.getField(OrderParameter.START_TIMESTAMP));
		this.setAttribute(OrderParameter.STOP_TIMESTAMP, clientOrder.getField(OrderParameter.STOP_TIMESTAMP));
		this.setAttribute(OrderParameter.DURATION, clientOrder.getField(OrderParameter.DURATION));
		this.setAttribute(OrderParameter.DELAY_TIME, clientOrder.getField(OrderParameter.DELAY_TIME));
		this.setAttribute(OrderParameter.NO_OF_ORDERS, clientOrder.getField(OrderParameter.NO_OF_ORDERS));
		this.setAttribute(OrderParameter.CHUNK_QUANTITY, clientOrder.getField(OrderParameter.CHUNK_QUANTITY));
		this.setAttribute(OrderParameter.NO_OF_ORDERS_SELECTED, clientOrder.getField(OrderParameter.NO_OF_ORDERS_SELECTED));
		this.setAttribute(OrderParameter.TIME_SELECTION_TYPE, clientOrder.getField(OrderParameter.TIME_SELECTION_TYPE));

		((TimeWeightedOrder) getOrderInfo()).recalculate();

		// An unregistered strategy rebuilds its levels and schedules its tasks later, in
		// register().
		if (isRegistered()) {
			// Re-calculate values.
			prepareLevels();
			notifyOrderChange();
			scheduleTasks();
		}
	}

	@Override
	public int getQuantityKind() {
		// TOTAL_QUANTITY must be set as an Integer; a missing value throws on unboxing.
		return (Integer) getAttribute(OrderParameter.TOTAL_QUANTITY);
	}

	/**
	 * Check if an order is part of the TWAP strategy by validating its key.
	 */
	@Override
	public ContingencyRole orderRelation(CVSOrder order)  {
		if (placedOrders.containsKey(order.getKey())) {
			return ContingencyRole.ENTRY;
		}
		return super.orderRelation(order);
	}

	@Override
	public ContingencyRole contingencyRelation(OrderContingency key) {
		return ContingencyRole.NONE;
	}


	@Override
	public ContingencyRole updateRelation(OrderEntry ue)  {

	  try {
		// The entry's description is compared with the keys of the placed orders.
		String description = ((ue==null) ? null : ue.getDescription());
		if (description!=null) {
			NullSafeHashtable ss = placedOrders;
			if (ss!=null && ss.size()>0) {

				// The table is locked while its keys are enumerated.
				synchronized (ss) {
					for (Enumeration placedOrdersDesc = ss.keys();placedOrdersDesc.hasMoreElements();) {
						if (description.equals(placedOrdersDesc.nextElement())) return ContingencyRole.ENTRY;
					}
				}
			}
		}
	  } catch (Throwable tc) {
		  // After an error the check falls through to the inherited relation.
		  ErrorReporter.report(tc, getClass(), "TWAP - get position relation");
	  }

		return super.updateRelation(ue);
	}

	/**
	 * Use onOrder()
	 */
	@Override
	public boolean matches(ExecutionEvent type) {
		if (type==ExecutionEvent.ORDER_UPDATE) return true;
		return false;
	}


	/**
	 * Check that the registered order is really a suborder and delegate the calls to the corresponding event handlers.
	 */
	@Override
	protected void onOrder(CVSOrder order) {
		// An order is handled only if this strategy placed it, or if it is unplaced and tagged
		// with this contingency id.
		boolean stop = true;
		if (placedOrders.containsKey(order.getKey())) {
			stop = false;
		} else {
			if (OrderStatusHelper.isUnplaced(order)) {
				String value = order.getTag(OrderLinkType.CONTINGENCY);
				if (value!=null) if (value.equals(this.getContingencyId())) stop = false;
			}
		}
		if (stop) return;

		ContingencyLog.logEvent(this,order.describe());

		// A rejected, cancelled-not-replaced or expired child ends the whole strategy as DELETED.
		if (order.getState() == OrderStatus.REJECTED) {
			setStatus(OrderState2.DELETED, "Order rejected #" + order.getThisOrderId() + ".");
			return;
		} else if (OrderStatusHelper.isCanceledNotReplaced(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
			return;
		} else if (OrderStatusHelper.isExpired(order)) {
			setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
			return;
		} else {
			applyOrderTypes(order);

			StringBuffer buf = new StringBuffer();
			buf.append("orderChangedEvent ");
			buf.append("TWAP placedQty=").append(placedQty.get());
			buf.append(" ordersCount=").append(placedOrders.size());
			buf.append(" orderUpdateEvent for order ").append(order);

			log("OE:TWAP#" + getContingencyId(), buf.toString());
		}
	}

	@Override
	public void applyUpdate(CVSOrder order, MultiLegOrder data, OrderEvent evt) {
		// Has no effect.
	}

	public int getPlacedQty() {
		return placedQty.get();
	}

	public void setPlacedQty(int placedQty) {
		this.placedQty.set(placedQty);
	}

	public XmlNode saveState() {
		// Init history
		XmlNode history = new XmlNode("placedOrders");
		if (this.placedOrders != null && placedOrders.size() > 0) {
			// Keys are written as strings and quantities as decimal text; a key that is not a
			// String fails the cast.
			for (Map.Entry entry : (Set<Map.Entry>) placedOrders.entrySet()) {
				if (entry != null && entry.getKey() != null) {
					XmlNode orderNode = new XmlNode("order");
					orderNode.setAttribute("key", (String) entry.getKey());
					orderNode.setAttribute("qty", "" + entry.getValue());
					history.addChild(orderNode);
				}
			}
		}
		return history;
	}

	/** Call this after consturction */
	public void loadState(XmlNode node) {
		// Restore placed orders
		if (node != null && node.getCode().equals("placedOrders")) {
			// The table is cleared only when the node is a "placedOrders" node; any other node
			// leaves the state unchanged.
			this.placedOrders.clear();
			Vector<XmlNode> orderNodes = node.getChildren();
			if (orderNodes != null && orderNodes.size() > 0) {
				for (XmlNode orderNode : orderNodes) {
					if (orderNode != null) {
						String key = orderNode.getAttribute("key");
						String qty = orderNode.getAttribute("qty");
						if (key != null) {
							try {
								// Entries with a missing or non-numeric qty are silently dropped.
								// placedQty is not recomputed here and is set separately through
								// setPlacedQty.
								int ibo = Integer.parseInt(qty);
								placedOrders.put(key, ibo);
							} catch (Throwable t) {
							}
						}
					}
				}
			}
		}
	}

} // class TwapStrategy
