package CVS.contingency;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.contingency3.ExitConfig;
import CVS.events.EventSink;
import CVS.orderentry3.IdGenerator;
import CVS.order.log.AuditEventBuilder;
import CVS.order.log.OrderActivityLogManager;
import CVS.order.log.OrderLogEntry;
import CVS.order.log.ParamMap;
import CVS.order.entry3.OrderResolver;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.PositionWrapper;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.r.order.AccountSettings;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.ConnectionState;
import CVS.order.EventType;
import CVS.order.FeedSource;
import CVS.order.OrderSource;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.xml.XmlNode;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

/**
 * Represents and handles a contingency order.
 *
 */

public abstract class OrderContingency extends LifecycleObject
        {

	static final IdGenerator UNPLACED_MARKER = new IdGenerator("unplaced_", 4);

	/** The order book to be used. */
	private CacheServices book;

	/** Whether this instance is registered for the logic. */
	private volatile boolean registered;
	/** Whether this instance may issue (child) orders. */
	private volatile boolean enabled;
	private volatile boolean suspended = false;
	private volatile boolean stopped = false;
	private volatile boolean paused = false;
	private String id;

	/** Underlying order information. */
	private AbstractOrder orderInfo;

	private String group;

	/**
	 * Internal status of the contingency. don't use status directly except in
	 * setStatus, only centralized place!
	 */
	private volatile OrderState2 status;
	private Hashtable flags;
	private OrderInfo creationInfo;
	private OrderContingency parent;

	/** Additional logging of status change */
	protected NullSafeHashtable statusLog;

	/** Current market data. */
	protected QuoteSnapshot marketData = new QuoteSnapshot();

	private String cancelReason = null;
	private boolean statusLocked = false;
	private boolean onlineCheckDisabled = false;

	/** Entered-by labels per account. */
	private NullSafeHashtable enteredBy = new NullSafeHashtable();


	/**
	 * Create a new instance.
	 * 
	 * @param type
	 *            order type
	 */
	public OrderContingency(OrderType type) {
		orderInfo = CVS.order.algo.OrderFactory.createOrder(type);
		initialize();
	}

	protected void initialize() {
		flags = new Hashtable();
		status = OrderState2.NEW;

		statusLog = new NullSafeHashtable(2);
		// The status log is keyed by status. It starts with NEW and the reason "init".
		statusLog.put(status, "init");
	}

	public void release() {
		// release is idempotent. The second and later calls return at once.
		if (isReleased2()) {
			return;
		}
        // Clearing the book and the registered flag makes later place, replace and cancel calls
        // return without action.
        flags.clear();
        registered = false;
        book = null;
        parent = null;
        if (statusLog != null) {
			statusLog.clear();
		}

        super.release();
	}

	/**
	 * Set the contingency ID.
	 * 
	 * @param id
	 *            the id
	 */
	public void setContingencyId(String id) {
		this.id = id;
	}

	/**
	 * Return the contingency ID.
	 * 
	 * @return the id
	 */
	public String getContingencyId() {
		return id;
	}

    /**
     * Return the contingency ID. If the ID is null, the parent's ID is returned
     * instead.
     *
     * @return the id
     */
    public String getEffectiveId() {
        // Falls back one level only: a parent without an id yields null.
        if (id != null) {
            return id;
        }
        if (parent != null) {
            return parent.getContingencyId();
        }
        return null;
    }


    /**
	 * Return the underlying order contract.
	 * 
	 * @return the contract
	 */
	public Contract getContract() {
		return orderInfo.getContract();
	}

	/** The contract of this contingency; same as getContract(). */
	public Contract getOrder() {
		return getContract();
	}

	/**
	 * Store this instance's contract. Resets the market data if the contract changed.
	 * 
	 * @param contract
	 *            the contract
	 */
	protected void setContract(Contract contract) {
		// Market data is reset only when the contract really changes, compared null-safely.
		// Setting the same contract keeps the snapshot.
		boolean contractChanged = !SwingUtils2.equalsNullSafe(contract, orderInfo.getContract());
		orderInfo.setContract(contract);
		if (contractChanged) {
			marketData.reset();
		}
	}

	/**
	 * Return whether the given order event is responsible to affect this
	 * instance.
	 * 
	 * @param event
	 *            the event
	 * @return true if related, else false
	 */
	public abstract boolean matches(ExecutionEvent event);

    /** Handle an order <b>update</b> from OE. Only delegated while this instance is ready to send. */
	public final void handleEntry(OrderEntry order) {
        try {
        if (isReadyToSend()) {
            onOrderUpdate(order);
        }
        }
        catch (final Throwable t) {
        	ErrorReporter.report(t, getClass());
        }
	}

	protected void onOrderUpdate(OrderEntry order) {}

	/** Handle a busted fill from OE; the same as handleEntry. */
	public final void handleBustedFill(OrderEntry order) {
		handleEntry(order);
	}

	/** Handle market data. Only delegated while this instance is ready to send. */
	public final void setMarketData(QuoteSnapshot data) {
        try {
		// The snapshot is stored even when the instance is not ready, so register() can replay it
		// later.
		marketData = data;
        if (isReadyToSend()) {
            onMarketData(data);
        }
       }
       catch (final Throwable t) {
       	ErrorReporter.report(t, getClass());
       }
	}

	protected void onMarketData(QuoteSnapshot data) {}

	/**
	 * Handle an order from OE. Only delegated while this instance is ready to send.
	 * <p>
	 * After delegating to child code, entry and exit orders related to this
	 * instance are tagged with the contingency group.
	 */
	public final void handleOrder(CVSOrder order) {
        try {
        	
        if (isReadyToSend()) {
            onOrder(order);
            boolean orderRelevant = false;
            // Entry and exit checks are independent. An order is tagged when its relation matches
            // a role that this order type has.
            if (OrderType.isEntry(orderInfo.getOrderType())) {
                if (orderRelation(order) == ContingencyRole.ENTRY) {
                    orderRelevant = true;
                }
            }
            if (OrderType.isExit(orderInfo.getOrderType())) {
                if (orderRelation(order) == ContingencyRole.EXIT) {
                    orderRelevant = true;
                }
            }
            if (orderRelevant) {
                //only entry or exit orders are relevant
                order.setTag(OrderLinkType.CONTINGENCY_GROUP, group);
            }
        }
       }
       catch (final Throwable t) {
       	ErrorReporter.report(t, getClass());
       }
	}

	protected void onOrder(CVSOrder order) {}

	/**
	 * Return a clone of this instance.
	 * 
	 * @return the clone
	 */
	public OrderContingency copy() {
		// The clone is rebuilt from XML. Account and status are copied explicitly, while
		// registration, book, parent and flags are not.
		final OrderContingency result = OrderFactory.create(
			ContingencyXmlInterpretor.getXml(this));
		result.setAccount(getAccount());
		result.setStatus(getStatus(), "clone");
		return result;
	}

	/**
	 * Determine this instance's relation to an arbitrary order.
	 * 
	 * @param order
	 *            the order
	 * @return whether and how the order is related
	 */
	public abstract ContingencyRole updateRelation(final OrderEntry order);

	/**
	 * Determine this instance's relation to an arbitrary order.
	 * 
	 * @param order
	 *            the order
	 * @return whether and how the order is related
	 */
	public abstract ContingencyRole orderRelation(CVSOrder order);

    /**
     * Determine whether <code>this</code> is related to another contingency.
     *
     * @param contingency the other contingency
     * @return the relation
     */
    public abstract ContingencyRole contingencyRelation(OrderContingency contingency);

	public boolean equals(final Object obj) {
		if (this == obj) {
            return true;
        }
		if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final OrderContingency oc = (OrderContingency) obj;
        // Identity is the contingency id within the exact same class. Two instances of one class
        // with null ids are equal.
        return Objects.equals(getContingencyId(), oc.getContingencyId());
	}


    public int hashCode() {
		return Objects.hashCode(getContingencyId());
	}

	/**
	 * This order shall be expired if quote has another trading day than the
	 * order was attached or more up-to-date version exists. This method has side
	 * effect! Watch out and better use only this method call and no sub call!
	 * 
	 * @param quote
	 *            Current quote from Server
	 * @return true when this instance shall be expired.
	 */
	public boolean checkExpired(final QuoteModel quote) {
        if (quote == null) {
            return false;
        }

		String reason = null;
		if (creationInfo == null) {
			reason = "no creation info";
		}

		if (reason == null) {
			try {
				final long now = quote.getInt("td");
				final long expirationDay = creationInfo.getIndex();
				final boolean selectedTime = quote.isTrading();
				// captureCreationInfo stores selected = !isTrading, so sessionClosed means the
				// quote was trading at creation. Expiry needs that and a quote that is no longer
				// trading.
				final boolean sessionClosed = !creationInfo.isSelected();

				// The trading day "td" from the quote must equal the day stored by
				// captureCreationInfo. For example, creation on day 20 and a quote for day 21
				// expires the instance.
				if (now != expirationDay) {
					reason = "other trading day: now=" + now + " creation=" +
								expirationDay;
					ConsoleLogger.println("OE:Contingency #" + this.getContingencyId() + " -> expired -> quote=" + quote);					
				} else if (sessionClosed && !selectedTime) {
					reason = "session closed: " + now;
					ConsoleLogger.println("OE:Contingency #" + this.getContingencyId() + " -> expired -> quote=" + quote);
				}
			} catch (final Throwable t) {
				ErrorReporter.report(t, getClass());
			}
		}

		// A missing creationInfo already set a reason above, so this check never dereferences
		// null. If the try block failed, the reason is still null and only the version is
		// compared.
		if ((reason == null) && (getVersion() != creationInfo.getCount())) {
			reason = "older version of contingency: " + getVersion() + " vs " +
					 creationInfo.getCount();
		}

		// Valid if no reason to expire.
		if (reason != null) {
			// This is the side effect: an expired instance is moved to DELETED here, which also
			// unregisters it through onStatusChanged.
			setStatus(OrderState2.DELETED, "expired - " + reason);
		}
		return (reason != null);
	}

	/** Hook for subclasses; does nothing by default. */
	public void onReady() {}

	/** Return the pending child order; none by default. */
	public Label2 getPendingOrder() {
		return null;
	}

	/** Register this instance with the given order book. */
    public void register(CacheServices book, String reason) {
    	this.book = book;
		registered = true;
        ContingencyLog.logStarted(this, reason);

		// Replays the stored snapshot. A subclass that is now ready gets onMarketData without
		// waiting for the next quote.
		setMarketData(marketData);
	}

	/**
	 * Unregister this instance from the logic. Saves this instance first.
	 * 
	 * @param book the order book the instance was registered for
	 * @param reason the reason
	 */
    public void unregister(final CacheServices book, final String reason) {
		// Saving happens while the book is still set and before the registered flag drops.
		save();

		registered = false;
        log("OE:" + toString(), "unregister - " + reason);
        ContingencyLog.logStopped(this, reason);
	}

    /** Determine whether this instance is registered. */
	public boolean isRegistered() {
		return registered;
	}

    /** Suspend this instance. */
	public void suspend() {
		suspended = true;
	}

    /** Un-suspend this instance. */
	public void unsuspend() {
		suspended = false;
	}

	/**
	 * Return whether this instance is suspended ie. not meant to place orders.
	 * A child contingency uses its parent's flag.
	 * 
	 * @return true if suspended, else false
	 */
	public boolean isSuspended() {
		if (getParent() != null) {
			// Only the direct parent's field is read, not its isSuspended(), so a grandparent's
			// flag is not consulted. isStopped and isPaused work the same way.
			return getParent().suspended;
		}
		return suspended;
	}

	/**
	 * Place a new order. Depends on current <code>suspended</code> state.
	 * 
	 * @param account
	 *            the account to place the order for
	 * @param leg
	 *            the leg containing the order information
	 * @param reason
	 *            the reason to place the order
	 * @return information about the new order
	 * @throws ContingencyException
	 *             in case of error (placement failed)
	 */
	public OrderPlacedInfo placeOrder(final AccountDescription account,
			final MultiLegOrder leg, final String reason)
			throws ContingencyException {
		// The current suspended flag is passed as automaticMode, and the event's auto flag is its
		// negation. A suspended instance therefore sends non-auto events.
		return placeOrder(account, leg, isSuspended(), reason);
	}

	/**
	 * Place a new order.
	 * 
	 * @param account account to place for
	 * @param leg order leg
	 * @param automaticMode automaton or interactive
	 * @param reason the cause
	 * @return summary
	 * @throws ContingencyException
	 *             in case of error (placement failed)
	 */
	public OrderPlacedInfo placeOrder(final AccountDescription account,
			final MultiLegOrder leg, final boolean automaticMode,
			final String reason) throws ContingencyException {
		// Reads the field once, so the checks and the dispatch use the same book even if release()
		// clears the field concurrently.
		final CacheServices book = this.book;
		// null means nothing was attempted: there is no book, or the instance is not registered.
		// Once dispatched, the call either returns success or throws.
		if ((book == null) || !registered) {
            return null;
        }

        final MessageView descriptor = (account != null) ? account.getDescriptor(): null;
        final OrderEvent event = new OrderEvent(descriptor, "Contingency", reason, "ACVSOrderContingency");
		event.setPayload(this);
		event.setAuto(!automaticMode);
		event.setOrderSource(OrderSource.CLIENT_CONTINGENCY);

		ContingencyLog.logAction(this, "placeOrder: " + leg + ", reason=" + reason);

		final ObjectList list = new ObjectList();
		list.add(new TicketAccountPair(leg, account));

		// Place order and check success.
		final ObjectListView response = book.dispatch(list.getView(), event);
		final OrderPlacedInfo info = (OrderPlacedInfo) response.first();

		if (info.isSuccessful()) {
			// The book's copy is preferred. The order carried by the result is used only when the
			// book has none yet.
			CVSOrder entry = findOrder(descriptor, info.getOrderIdStr());
			if (entry == null) {
                entry = info.getOrder();
            }

            // entry may be null in case of an error
			if ((entry != null) && !OrderStatusHelper.isRejected(entry)) {
				applyOrderTypes(entry);

				return info;
			}
		}

		throw new ContingencyException(OrderActionType.PLACE_ORDER,
			info.getPlaceInfo(), info.getMessage());
	}

	/**
	 * Stop this instance.
	 * 
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Remove the stopped flag.
	 * 
	 */
	public void start() {
		stopped = false;
	}

	/**
	 * Return whether <code>this</code> is stopped. A child contingency uses
	 * its parent's flag.
	 * 
	 * @return true if stopped, else false
	 */
	public boolean isStopped() {
		if (getParent() != null) {
			return getParent().stopped;
		}
		return stopped;
	}

	/**
	 * Cancel-replace an order by <code>orderId</code>. Depends on current
	 * <code>stopped</code> state.
	 * 
	 * @param account
	 *            the account to place the order for
	 * @param orderId
	 *            the id of the order to replace
	 * @param newLegOrder
	 *            the order leg to replace
	 * @param reason
	 *            the cause
	 * @return summary the error
	 * @throws ContingencyException
	 *             for detail of error, if occurred
	 */
	protected OrderReplacedInfo cancelReplaceById(final AccountDescription account, final String orderId,
            final MultiLegOrder newLegOrder, final String reason)
			throws ContingencyException {
		if ((book == null) || !registered) {
            return null;
        }

		return cancelReplaceOrder(account, findOrder(account.getDescriptor(), orderId), newLegOrder, reason);
	}


	/**
	 * Cancel-replace an order. Depends on current <code>stopped</code> state.
	 * 
	 * @param account
	 *            the account to place the order for
	 * @param oldOrder
	 *            the order to cancel/replace
	 * @param newLegOrder
	 *            the order leg to replace
	 * @param reason
	 *            the cause
	 * @return summary the error
	 * @throws ContingencyException
	 *             for detail of error, if occurred
	 */
	public OrderReplacedInfo cancelReplaceOrder(final AccountDescription account, final CVSOrder oldOrder,
            final MultiLegOrder newLegOrder, final String reason) throws ContingencyException {
		return cancelReplaceOrder(account, oldOrder, newLegOrder,
			isStopped(), reason);
	}

	/**
	 * Cancel-replace an order.
	 * 
	 * @param account the account description, used to find account in order book. May be null!
	 * @param oldOrder
	 *            the order to cancel/replace
	 * @param newLegOrder
	 *            the order leg to replace
	 * @param automaticMode
	 *            automaton or interactive
	 * @param reason
	 *            the cause
	 * @return new order info
	 * @throws ContingencyException
	 *             for detail of error, if occurred
	 */
	public OrderReplacedInfo cancelReplaceOrder(final AccountDescription account,
			final CVSOrder oldOrder, final MultiLegOrder newLegOrder,
			final boolean automaticMode, final String reason)
			throws ContingencyException {
		final CacheServices book = this.book;
		if ((book == null) || !registered) {
            return null;
        }

        // Every early null return means no replace was sent: missing book or registration, missing
        // orders, an old order that is neither pending nor live, or a leg that equals the old
        // order.
        if (oldOrder == null || newLegOrder == null) {
			return null;
		}
        if (!OrderStatusHelper.isPendingOrActive(oldOrder)) {
            return null;
        }
		// The origin is set before the sameness check, so the leg is marked even when no replace
		// follows.
		newLegOrder.setOrderOrigin(OrderOrigin.CONTINGENCY);

		try {
            if (OrderEntryUtilities.isSameOrder(oldOrder, newLegOrder)) {
                return null;
            }
        } catch (final Throwable t) {
            ErrorReporter.report(t, getClass());
            return null;
        }

		ContingencyLog.logAction(this, "cxl/r: old=" + oldOrder + ", new=" + newLegOrder + ", reason=" +
				reason);

        final ObjectList list = new ObjectList();
		list.add(new ReplaceOrderInfo(oldOrder, CVS.orderentry.OrderFactory.fromState(oldOrder), newLegOrder, account));

        final MessageView descriptor = (account != null) ? account.getDescriptor() : null;
        final OrderEvent event = new OrderEvent(descriptor, "Contingency", reason, "ACVSOrderContingency");
		event.setPayload(this);
		event.setAuto(!automaticMode);
		event.setOrderSource(OrderSource.CLIENT_CONTINGENCY);

		final ObjectListView response = book.dispatchReplace(list.getView(), event);
		final OrderReplacedInfo info = (OrderReplacedInfo) response.first();

		// Success also requires that the new order, looked up by its id, is not rejected. Only
		// then are the routing marks removed from the old order.
		if (info.isEmpty() && !OrderStatusHelper.isRejected(findOrder(descriptor, info.getNewOrderIdStr()))) {
            clearOrderTypes(oldOrder);
			return info;
		}
		throw new ContingencyException(OrderActionType.CANCEL_REPLACE_ORDER, info.getPlaceInfo(), info.getMessage());
	}

	/**
	 * Pause this instance.
	 */
	public void pause() {
		paused = true;
	}

    /** Un-pause this instance. */
	public void unpause() {
		paused = false;
	}

	public boolean isPaused() {
		if (getParent() != null) {
			return getParent().paused;
		}
		return paused;
	}

	/**
	 * Cancel the order with the given ID.
	 * 
	 * @param account
	 *            the account of the order
	 * @param tradingOrderId
	 *            the id of the order to cancel
	 * @param reason
	 *            the cause
	 */
	protected void cancelById(MessageView account, String tradingOrderId, String reason) {
        cancelOrder(findOrder(account, tradingOrderId), reason);
	}

    /**
	 * Cancel an order. Depends on current <code>paused</code> state.
	 * 
	 * @param order
	 *            the order to cancel
	 * @param reason
	 *            the cause
	 */
	protected void cancelOrder(CVSOrder order, String reason) {
		final CacheServices book = this.book;
		if ((order == null) || (book == null) || !registered) {
            return;
        }
        // Orders that are not pending or active are skipped silently, and no cancel is sent.
        if (!OrderStatusHelper.isPendingOrActive(order)) {
            return;
		}

		ContingencyLog.logAction(this, "cxl: " + order + ", reason=" + reason);

		final ObjectList list = new ObjectList();
		list.add(order);

        final OrderEvent event = new OrderEvent(order.getAccount(), "Contingency", reason, "ACVSOrderContingency");
		event.setPayload(this);
		// For cancels, the paused flag decides the event's auto flag, in the same way suspended
		// does for placement.
		event.setAuto(!isPaused());
		event.setOrderSource(OrderSource.CLIENT_CONTINGENCY);

        final ObjectListView response = book.dispatchCancel(list.getView(), event);
		final OrderIdentity id = (response != null) ? (OrderIdentity) response.first(): null;

        // Routing marks are cleared only when the book returned a valid identity, so a failed
        // cancel keeps the order marked.
        if ((id != null) && id.isEmpty()) {
            clearOrderTypes(order);
        }
	}

	protected double getLastPrice() {
		return marketData.lastPrice;
	}

	protected double getBidPrice() {
		return marketData.bidPrice;
	}

	protected double getAskPrice() {
		return marketData.askPrice;
	}

	/**
	 * Get an order for an id.
	 * 
	 * @param account
	 *            the account
	 * @param orderId
	 *            the order id
	 * @return the order, or null
	 */
	protected CVSOrder findOrder(final MessageView account, final String orderId) {
        // Timed order types are looked up directly in the book. All others go through the resolver
        // for a non-pending order.
        if (OrderType.isTimed(orderInfo != null ? orderInfo.getOrderType(): null)) {
            return getOrderNoWait(account, orderId);
        }
        final CacheServices book = getOrderBook();
        return OrderResolver.fetchNonPendingOrder(book, account, orderId);
	}

	/**
	 * Return an order for an id. The order's existence is NOT ensured!
	 * 
	 * @param orderId
	 *            the order id
	 * @return the order
	 */
	protected CVSOrder getOrderNoWait(MessageView descriptor, String orderId) {
		try {
			if (orderId == null) {
                return null;
            }
			final CacheServices book = getOrderBook();
			if (book == null) {
                return null;
            }
			return book.findOrderFor(descriptor, orderId);
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "ACVSOrderContingency.getOrderForIdNoWait: " +
					orderId + ", " + this);
		}
		return null;
	}

	protected OrderContingency findContingency(final String id) {
		try {
			final CacheServices book = getOrderBook();
			if ((id == null) || (book == null)) {
                return null;
            }
			return book.findOrderById(id);
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return null;
	}

	/**
	 * Return a copy of the account's net position for a contract.
	 * 
	 * @param contract
	 *            the contract to filter for
	 * @return the position, or null
	 */
	protected NetPosition getOrderForContract(Contract contract) {
		try {
			final CacheServices book = getOrderBook();
			if ((contract == null) || (book == null)) {
                return null;
            }
			final NetPosition pos = book.findNetPosition(getAccount(), contract);
			// A clone of the position is returned, not the book's instance, for this instance's
			// own account.
			return (pos != null) ? (NetPosition) pos.clone(): null;
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return null;
	}

	/**
	 * Compare two prices as per this instance's contract model.
	 * 
	 * @param price1
	 *            the first price
	 * @param price2
	 *            the second price to compare with
	 * @return &lt;0 for less, =0 for equal, >0 for greater
	 */
	protected int compare(final double price1, final double price2) {
		// NaN sorts below every number, and two NaNs are equal. If the contract comparison fails,
		// a plain Double.compare is used.
		if (Double.isNaN(price1) && Double.isNaN(price2)) {
            return 0;
        }
		if (Double.isNaN(price1)) {
            return -1;
        }
		if (Double.isNaN(price2)) {
            return +1;
        }
		try {
			return getContract().compareValues(price1, price2);
		} catch (final Throwable t) {
			return Double.compare(price1, price2);
		}
	}

	/**
	 * Test two prices to be at/above as per this instance's contract model.
	 * 
	 * @param price1
	 *            the first price
	 * @param price2
	 *            the second price to compare with
	 * @return true if at/over (that is at or greater), else false
	 */
	protected boolean isAtOrAbove(final double price1, final double price2) {
		if (Double.isNaN(price1) && Double.isNaN(price2)) {
            return true;
        }
		// One NaN makes the test false, while two NaNs count as equal. The same rule applies in
		// isAtOrBelow and isEqualPrice.
		if (Double.isNaN(price1) || Double.isNaN(price2)) {
            return false;
        }
		try {
			return getContract().compareValues(price1, price2) >= 0;
		} catch (final Throwable t) {
			return price1 >= price2;
		}
	}

	/**
	 * Test two prices to be at/below as per this instance's contract model.
	 * 
	 * @param price1
	 *            the first price
	 * @param price2
	 *            the second price to compare with
	 * @return true if at/under (that is at or lesser), else false
	 */
	protected boolean isAtOrBelow(final double price1, final double price2) {
		if (Double.isNaN(price1) && Double.isNaN(price2)) {
            return true;
        }
		if (Double.isNaN(price1) || Double.isNaN(price2)) {
            return false;
        }
		try {
			return getContract().compareValues(price1, price2) <= 0;
		} catch (final Throwable t) {
			return price1 <= price2;
		}
	}

	/**
	 * Test two prices to be equal as per this instance's contract model.
	 * 
	 * @param price1
	 *            the first price
	 * @param price2
	 *            the second price to compare with
	 * @return true if equal, else false
	 */
	protected boolean isEqualPrice(final double price1, final double price2) {
		if (Double.isNaN(price1) && Double.isNaN(price2)) {
            return true;
        }
		if (Double.isNaN(price1) || Double.isNaN(price2)) {
            return false;
        }
		try {
			return getContract().compareValues(price1, price2) == 0;
		} catch (final Throwable t) {
			return price1 == price2;
		}
	}

	/**
	 * Create and send an alert.
	 * 
	 * @param type
	 *            the alert type
	 * @param name
	 *            the name
	 * @param detail
	 *            the message
	 */
	protected void sendAlert(final EventType type, final String name,
			final String detail) {
		final OrderEntryNotificator events = OrderEntryNotificator.getInstance();
		final PositionWrapper pw = new PositionWrapper();
		pw.setEventType(type);
		pw.setTitle(name);
		pw.setMessage(detail);
		events.postMessage(pw);
	}

	/**
	 * Mark the execution that causes logic action (to be synchronized against
	 * multiple execution).
	 * 
	 * @param event
	 *            the execution event
	 */
	protected void markFlag(final ExecutionEvent event) {
		// Keys are matched by the event's equals and hashCode. A Hashtable rejects a null key with
		// a NullPointerException.
		flags.put(event, Boolean.TRUE);
	}

	/**
	 * Check whether a execution has caused logic action.
	 * 
	 * @param event
	 *            the execution event to check
	 * @return true if fired, else false
	 */
	protected boolean isFlagged(final ExecutionEvent event) {
		final Boolean flag = (Boolean) flags.get(event);
		return (flag != null) ? flag.booleanValue() : false;
	}

	/**
	 * Round a price to contract tick size.
	 * 
	 * @param price the price
	 * @return a rounded price according to contract
	 */
	protected double roundToTick(double price)
            {
		try {
			final double tick = getContract().getTickSize();
			// For example, a tick of 0.25 and a price of 101.13 give round(404.52) = 405, so the
			// result is 101.25. If the contract lookup throws, the price is returned unrounded.
			return Math.round(price / tick) * tick;
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return price;
	}

	/**
	 * Returns this instance's order book.
	 * 
	 * @return the book
	 */
	public CacheServices getOrderBook() {
		return book;
	}

	/**
	 * Return pending or active orders of the given relation for cancel.
	 * 
	 * @param type
	 *            the type to subselect
	 * @param book order book state
	 * @return the orders
	 */
	/** The orders of the given role that may be cancelled; the same as getCancelableOrders. */
	public ObjectList getOrdersForRole(final ContingencyRole type, final CacheServices book) {
		return getCancelableOrders(type, book);
	}

	public ObjectList getCancelableOrders(final ContingencyRole type, final CacheServices book) {
		final ObjectList result = new ObjectList();
		try {
			if (book == null) {
                return result;
            }
			final HashSet set = new HashSet(1);
			for (MessageView account: (Iterable<MessageView>) getAccounts()) {
				final AccountDescription position = book.getAccountFor(account);
				// Several descriptors can map to the same account description. The set makes sure
				// each description's orders are collected only once.
				if (position == null || set.contains(position)) {
                    continue;
                }
				set.add(position);
				final ObjectListView orders = book.getOrdersFor(position);
                if (orders == null) {
					continue;
				}

				for (final Iterator iter = orders.iterator(); iter.hasNext(); ) {
					final CVSOrder entry = (CVSOrder) iter.next();
					if (!OrderStatusHelper.isPendingOrActive(entry)) {
                        continue;
                    }

					if (orderRelation(entry) != type) {
                        continue;
                    }
					result.add(entry);
				}
			}
			set.clear();
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(),
				"ACVSOrderContingency.getCancelableOrders for " + this +
				", relation=" + type);
		}
		return result;
	}

	/**
	 * Return the not filled orders of the given relation.
	 * 
	 * @param type
	 *            the type to subselect
	 * @return the orders
	 */
	public ObjectListView getUnfilledOrders(final ContingencyRole type) {
		final ObjectList result = new ObjectList();
		try {
			final CacheServices book = getOrderBook();
			if (book == null) {
                return result.getView();
            }
			for (MessageView account: (Iterable<MessageView>) getAccounts()) {
				final AccountDescription position = findPosition(account);
				if (position == null) {
                    continue;
                }

				final ObjectListView orders = book.getOrdersFor(position);
                if (orders == null) {
					continue;
				}

				for (final Iterator iter = orders.iterator(); iter.hasNext(); ) {
					final CVSOrder entry = (CVSOrder) iter.next();
                    // Only FILLED orders are excluded. Cancelled or rejected orders of the
                    // relation are still returned.
                    if (entry.getState() == OrderStatus.FILLED) {
                        continue;
                    }
					if (orderRelation(entry) != type) {
                        continue;
                    }
					result.add(entry);
				}
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return result.getView();
	}

	/**
	 * Return this contingency's not filled entry, exit and OCO orders plus
	 * the linked orders.
	 * 
	 * @return the orders
	 */
	public ObjectListView getRelatedOrders() {
		final ObjectList result = new ObjectList();
        // Entry, exit and OCO orders are collected in turn, and the linked orders are added last.
        result.addAll(getUnfilledOrders(ContingencyRole.ENTRY));
        result.addAll(getUnfilledOrders(ContingencyRole.EXIT));
		result.addAll(getUnfilledOrders(ContingencyRole.OCO));
		result.addAll(getLinkedOrders());
		return result.getView();
	}

	/**
	 * Return this contingency's related positions and position orders.
	 * 
	 * @param type
	 *            the relation to subselect
	 * @return the orders
	 */
	public ObjectListView collectOrders(final ContingencyRole type) {
		final ObjectList result = new ObjectList();
		try {
			final CacheServices book = getOrderBook();
			if (book == null) {
                return result.getView();
            }

			for (MessageView account: (Iterable<MessageView>) getAccounts()) {
				final ObjectListView positions = book.getOrdersForAccount(account);
                if (positions == null) {
					continue;
				}
				for (final Iterator iter = positions.iterator(); iter.hasNext(); ) {
					final NetPosition position = (NetPosition) iter.next();
					// A matching position is added as a whole, and its orders are then not
					// examined one by one.
					if (updateRelation(position) == type) {
						result.add(position);
						continue;
					}
					final ObjectListView orders = position.getPositionSnapshot();
					// Iteration holds the lock of the snapshot's backing list, so writers that use
					// the same lock cannot change it during the loop.
					synchronized (orders.getList()) {
						for (final Iterator iter2 = orders.iterator();
								 iter2.hasNext();) {
							final OrderEntry entry = (OrderEntry) iter2.next();
							if (updateRelation(entry) == type) {
                                result.add(entry);
                            }
						}
					}
				}
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return result.getView();
	}

	/**
	 * Return all of this contingency's entry, exit and OCO orders collected
	 * by collectOrders().
	 * 
	 * @return the orders
	 */
	public ObjectListView collectAllOrders() {
	    final ObjectList result = new ObjectList();
        result.addAll(collectOrders(ContingencyRole.ENTRY));
        result.addAll(collectOrders(ContingencyRole.EXIT));
        result.addAll(collectOrders(ContingencyRole.OCO));
		return result.getView();
	}

	/**
	 * Return the child orders; none by default.
	 *
	 * @return the child list, or null
	 */
	public ObjectListView getChildOrders() {
		return null;
	}

	/**
	 * Return the pending child orders; none by default.
	 * 
	 * @return the pending orders, or null
	 */
	public ObjectListView getPendingChildren() {
		return null;
	}

	/**
	 * Return the order chain; none by default.
	 */
	public SimpleContingency getOrderChain() {
		return null;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	/**
	 * Lock this contingency. Locked contingency may not change status anymore.
	 */
	void lockStatus() {
		statusLocked = true;
	}

	/**
	 * Unlock this contingency to allow status changes again
	 */
	void unlockStatus() {
		statusLocked = false;
	}

	/**
	 * Update the contingency status.
	 * 
	 * @param newStatus
	 *            new status
	 * @param reason
	 *            reason for the status change
	 */
    public void setStatus(final OrderState2 newStatus, final String reason) {
		// A locked status ignores every change silently, and nothing is logged.
		if (statusLocked) {
            return;
        }

		final StringBuilder sb = StringBuilderPool.borrow();
		sb.append("setStatus(): old status=").append(status);
		sb.append(", new status=").append(newStatus);
		sb.append(", reason=").append(reason);
		final String dbgMsg = sb.toString();
		StringBuilderPool.recycle(sb);

		final String logCategory = "OE:" + toString();
		log(logCategory, dbgMsg);

		// The request is logged before this check, so repeating the current status still leaves a
		// log line but does not reach onStatusChanged.
		if (status == newStatus) {
            return;
        }
		// Status codes only move forward: a change to a status with a lower code is dropped and
		// only logged, with a stack trace in some builds. DELETED, once reached, can only be left
		// towards a higher code.
		if ((status != null) && (newStatus != null) &&
				(newStatus.getCode() < status.getCode())) {

            // only report for product type 4 in development or test builds
            if (AppVersion.getProductType() == 4
                    && AppVersion.isDevelOrTest()) {
    			ConsoleLogger.println("Cannot change contingency status from \"" + status + "\" to \"" + newStatus + "\"");
    			final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    			for (int i = 0; i < trace.length; i++) {
                    ConsoleLogger.println(trace[i]);
                }
            }

			return;
		}

		// The status is assigned before the log entry and the hook, so onStatusChanged and its
		// listeners already see the new value.
		status = newStatus;

		if (statusLog != null) {
			statusLog.put(newStatus, reason);
		}
		onStatusChanged(reason);
	}

    protected void onStatusChanged(String reason) {
        if (status == OrderState2.DELETED) {
            getPendingOrder();
        }
        EventSink es = null;
        if (book != null) {
            es = book.getEventSink();
        }

        // Each final status unregisters the instance, and unregister saves it first. The event
        // sink is read before this step, and the update is still fired afterwards.
        if (status == OrderState2.DELETED || status == OrderState2.COMPLETED ||
                status == OrderState2.COMPLETE_FILLED) {
            try {
                if (isRegistered()) {
                    unregister(book, reason + ", status=" + status);
                }
            }
            catch (final Throwable t) {
                ErrorReporter.report(t, getClass());
            }
        }
        if (es != null) {
            es.fireContingencyUpdated(this, getOrderContext());
        }

        // order trace
        final OrderContingency contingency = this;
        final OrderEntryAPI ac = OrderEntryAPI.getInstance();
        if (getContingencyId() != null && ac != null) {
            OrderActivityLogManager eventHandler = ac.getEventHandler();
            if (contingency.getStatus() == OrderState2.DELETED) {
                // cancelReason is set only when the status becomes DELETED. It holds the reason of
                // that last change.
                this.cancelReason = reason;
                try {
                    TradingMode tm = getOrderContext();
                    Account book2 = ac.getAccountForMode(tm);
                    if (book2 != null) {
                        AccountDescription group = book2.getAccountsManager()
                            .getAccountFor(contingency.getAccount());
                        ParamMap params = AuditEventBuilder
                            .buildConditionalTriggeredMessage(group, contingency, tm, reason);
                        OrderLogEntry logEntry = new OrderLogEntry(params);
                        eventHandler.recordItem(logEntry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, getClass());
                }
            } else if (OrderState2.isFilled(contingency.getStatus())) {
                try {
                    TradingMode tm = getOrderContext();
                    Account book2 = ac.getAccountForMode(tm);
                    if (book2 != null) {
                        AccountDescription group = book2.getAccountsManager()
                            .getAccountFor(contingency.getAccount());
                        ParamMap params = AuditEventBuilder
                            .completeContingency(group, contingency, tm);
                        OrderLogEntry logEntry = new OrderLogEntry(params);
                        eventHandler.recordItem(logEntry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, getClass());
                }
            }
        }
    }

    /**
	 * Return the current status.
	 * 
	 * @return the status
	 */
	public OrderState2 getStatus() {
		return status;
	}

	/** Whether this instance is registered and may issue orders, whatever its status; it is so while it registers, before it is enabled. */
	protected boolean isActive() {
		return registered;
	}

	protected boolean isReadyToSend() {
		// Every delegating handler (handleEntry, setMarketData, handleOrder) runs child code only
		// when all three hold: status NEW, enabled, and registered.
		return (getStatus() == OrderState2.NEW) && enabled && registered;
	}

	public abstract String getTypeName();

	public String toString() {
		// A child shows the parent's id with both types as "parent -> child".
		if (parent != null) {
			final String id = parent.getContingencyId();
			final OrderType type = orderInfo.getOrderType();
			return ("#" + id + "[" + parent.orderInfo.getOrderType().getDescription() +
					" -> " + type.getDescription() + "]");
		}
		return (
				"#" + getContingencyId() + "[" + orderInfo.getOrderType().getDescription() +
				"]");
	}

	public String getDisplayName() {
        final OrderType ot = orderInfo.getOrderType();
		String str = ot.getDescription();
		// TWAP and VWAP show their short names, while other types show their full descriptions.
		if ((ot == OrderType.TIME_WEIGHTED_AVERAGE_PRICE) || (ot == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)) {
			str = ot.getShortName();
		}

		if (parent != null) {
			return ("[" + parent.orderInfo.getOrderType() + " -> " + str + "]");
		}

		return ("[" + str + "]");
	}


	public abstract ObjectListView getLinkedOrders();

	protected void onError(ContingencyException exception) {
        ContingencyLog.logException(this, exception);
        // An instance that is already DELETED only logs the error. No second status change or
        // alert follows.
        if (this.status == OrderState2.DELETED) {
			return;
		}

		setStatus(OrderState2.DELETED,
							exception.getContingency() + ", source = " +
							exception.getActionType());

		final StringBuffer info = new StringBuffer();
		if (exception.getActionType() == OrderActionType.PLACE_ORDER) {
			info.append("Placing order has failed\n");
		}
		if (exception.getActionType() == OrderActionType.CANCEL_REPLACE_ORDER) {
			info.append("Replacing order has failed\n");
		}
		if (exception.getActionType() == OrderActionType.CANCEL_ORDER) {
			info.append("Canceling order has failed\n");
		}
		if ((exception.getMessage() != null) &&
				(exception.getMessage().trim().length() > 0)) {
			info.append(exception.getMessage());
			info.append("\n");
		}
		info.append("The contingency was canceled");

		sendAlert(EventType.ERROR, "Contingency Error", info.toString());
	}

	/**
	 * Return the current trading mode.
	 * 
	 * @return the trading mode, or null without order book
	 */
	public TradingMode getOrderContext() {
		if (book != null) {
            return book.getTradingMode();
        }
        return null;
    }

	public boolean accepts(String target, Object value) {
	    return true;
    }

	public abstract void applyUpdate(CVSOrder order, MultiLegOrder leg, OrderEvent msg);
	
	/**
	 * Hook called for an order cancel; does nothing by default.
	 */
	public void onCancel(CVSOrder order) {
	}

	public void onCancelDone(CVSOrder order) {
		ContingencyRole relation = this.orderRelation(order);
		if (relation == ContingencyRole.ENTRY ||
				relation == ContingencyRole.EXIT ||
				relation == ContingencyRole.OCO) {
            // A cancel of an entry, exit or OCO order deletes the whole contingency. Unplaced
            // orders are named "#unplaced" in the reason.
            if (OrderStatusHelper.isUnplaced(order)) {
                this.setStatus(OrderState2.DELETED, "run after cancel of #unplaced");
            } else {
                this.setStatus(OrderState2.DELETED, "run after cancel of #" + order.getThisOrderId());
            }
		}
	}

	public abstract int computeQuantity(boolean suspended, Side side, int minQuantity, boolean market);

    /**
     * Return the current market price from server.
     *
     * @return the price
     */
    public double fetchMarketPrice() {
        final long now = System.currentTimeMillis();
        double lastPrice = Double.NaN;

        final Contract contract = getContract();
        final QuoteModel q = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);

        if (q != null) {
            // Price fallback: the first non-NaN of "ls", "st" and "ps". NaN is stored in the
            // snapshot when none is available.
            lastPrice = q.getValueFor("ls");
            if (Double.isNaN(lastPrice)) {
                lastPrice = q.getValueFor("st");
            }
            if (Double.isNaN(lastPrice)) {
                lastPrice = q.getValueFor("ps");
            }
        }

        marketData.lastPrice = lastPrice;
        
        final long diff = System.currentTimeMillis() - now;
        // Quote fetches that take more than 50 ms are reported on stderr together with the
        // contract.
        if (diff > 50) {
            System.err.println("OE:ACVSOrderContingency:getMarketPriceFromServer time=" +
                diff +
                ", contract=" + contract + ", date=" + new Date());
        }

        return lastPrice;
    }

    void notifyOrderChange() {
        EventSink es = null;
        if (book != null) {
            es = book.getEventSink();
        }
        if (es != null) {
            es.fireContingencyUpdated(this, getOrderContext());
        }
    }
    
    /**
     * Apply exit config to contingency 
     */
    public void applyExitConfig (ExitConfig config) {
        for (OrderType type : (Iterable<OrderType>) config.getTypeOrder()) {
            for (OrderParameter field : (Iterable<OrderParameter>) config.getFieldsFor(type)) {
                this.setAttribute(type, field, config.getValue(type, field), false);
            }
        }
        onAttributesApplied();
    }

    protected void onAttributesApplied() {}

    /**
     * Create a new unplaced order
     */
    static CVSOrder newUnplacedOrder() {
        CVSOrder order = new CVSOrder();
        // An empty THIS_ORDER tag plus a generated UNPLACED tag mark an order that was never sent.
        // The generator makes each unplaced order's tag distinct.
        order.setTag(OrderLinkType.THIS_ORDER, "");
        order.setTag(OrderLinkType.UNPLACED, UNPLACED_MARKER.next());
        order.setPlatform(OrderSource.CLIENT_CONTINGENCY);
        return order;
    }

    /** Create an unplaced order for this instance's account from the given leg. */
    protected CVSOrder createOrder(final MultiLegOrder leg) {
        try {
            CVSOrder order = newUnplacedOrder();
            order.setAccount(getAccount());
            order.copyFromLeg(leg);
            order.setPlatform(OrderSource.CLIENT_CONTINGENCY);
            return order;
        }
        catch (final Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return null;
    }

    /**
     * Initialize an unplaced order from the given source order.
     * 
     * @param order the order to initialize
     * @param source the order to copy from
     */
    protected void initOrder(CVSOrder order, CVSOrder source) {
        Timestamp2 date = order.getSourceTime();
        // Time fallback: the order's own source time, then the creation date, then a new timestamp
        // for the contract.
        if (date == null) {
            date = this.getCreationDate();
            if (date == null) {
            	date = new Timestamp2(this.getContract());
            }
        }

        // The unplaced tag, the account and the time are read before copyFromOrder, so the copy
        // cannot overwrite them.
        String indexNo = order.getTag(OrderLinkType.UNPLACED);
        MessageView account = order.getAccount();
        if (account == null) {
            account = this.getAccount();
        }

        if (order != source) {
            order.copyFromOrder(source);
        }

        order.setTag(OrderLinkType.UNPLACED, indexNo);

        order.setAccount(account);
        order.setSourceTime(date);
        order.setTargetTime(date);
        order.setState(OrderStatus.UNPLACED);
        order.setTag(OrderLinkType.CONTINGENCY, this.getContingencyId());
        order.setTag(OrderLinkType.CONTINGENCY_GROUP, this.getContingencyGroup());
        order.setSymbolOverride(this.getOrderInfo().getOrderType().getDescription());
        order.setRoutingTertiary(this.getOrderInfo().getOrderType());
        
        LabeledQuote quote = (LabeledQuote) enteredBy.get(account);
        if (quote != null) {
            order.setTag(OrderLinkType.ENTERED_BY, quote.getLabel());
        }

        Long dateAndTime = (Long) this.getAttribute(OrderParameter.DATE_AND_TIME);
        if (dateAndTime != null) {
            long now = CalendarClock.setServerOffset(dateAndTime.longValue());
            String basis = TimeOffsets.basisOf(this.getContract());
            AssetClass ac = TimeOffsets.calendarOf(this.getContract());
            long off = now - TimeOffsets.exchangeToGmtOffset(dateAndTime.longValue(), basis, ac);
            // The timed time is the stored DATE_AND_TIME shifted by the difference between the
            // server-adjusted time and the exchange-to-GMT offset for the contract's basis and
            // calendar.
            order.setTimedTime(Long.valueOf(dateAndTime.longValue() + off).longValue());
            order.setOrderType((String) this.getOrderInfo().getField(OrderParameter.SPECIAL_INSTRUCTIONS));
        }
        this.applyOrderTypes(order);
    }

	public void setContingencyGroup(String group) {
		this.group = group;
	}
    public String getContingencyGroup() {
       return this.group;
    }

    protected void setParent(OrderContingency parent) {
        this.parent = parent;
    }
    public OrderContingency getParent() {
        return parent;
    }

    public abstract Side getOrderType();
    public abstract int getQuantityKind();

    /** The side of this contingency, as getOrderType() gives it. */
    public Side getSide() {
        return getOrderType();
    }

    /** The quantity of this contingency, as getQuantityKind() gives it. */
    public int getQuantity() {
        return getQuantityKind();
    }

	public void setAttribute(final OrderType orderType, final OrderParameter field, final Object value, final boolean forReplace) {
		try {
			if (field == OrderParameter.CONTRACT) {
				setContract((Contract) value);
			}
			
			if (field == OrderParameter.DATE_AND_TIME_OFFSET) {
				long ___curr = System.currentTimeMillis();
				Contract contract = this.getContract();
				if (contract != null) {
					___curr = contract.getElapsed();
				}
				
				// The base is the contract's elapsed value, or the wall clock without a contract,
				// and the offset is added to it. For example, 1,000,000 + 60,000 stores 1,060,000
				// as DATE_AND_TIME.
				___curr += ((Long) value).longValue();
				this.setAttribute(orderType, OrderParameter.DATE_AND_TIME, Long.valueOf(___curr), false);
			}

			// The original field is stored too, so both the offset and the derived DATE_AND_TIME
			// remain set. A wrongly typed value is reported here and not thrown.
			orderInfo.setField(orderType, field, value);
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

    public Object getAttribute(final OrderType orderType, final OrderParameter field) {
        // CONTRACT bypasses the per-type fields and always returns the shared contract, whatever
        // orderType is given.
        if (field == OrderParameter.CONTRACT) {
			return getContract();
		}
        if (orderInfo != null) {
            return orderInfo.getField(orderType, field);
        }
        return null;
	}
    
    public void setAttribute(final OrderParameter field, final Object value) {
		setAttribute(getOrderInfo().getOrderType(), field, value, false);
	}

	public void setAttribute(final OrderParameter field, final Object value, final boolean forReplace) {
		setAttribute(getOrderInfo().getOrderType(), field, value, forReplace);
	}

	public Object getAttribute(final OrderParameter field) {
		return getAttribute(getOrderInfo().getOrderType(), field);
	}

	/**
	 * Apply the target's overrides to that instance.
	 * 
	 * @param target
	 *            the target data
	 */
	public void applyEdit(AbstractOrder target) {
		applyEditFields(target);
		save();

		// The edit is always saved, but it is logged only while the instance is registered.
		if (isRegistered()) {
            ContingencyLog.logEdit(this, "edit");
		}
	}

	protected void applyEditFields(AbstractOrder target) {
		Object contract = target.getField(OrderParameter.CONTRACT);
		if (contract != null) {
            setAttribute(OrderParameter.CONTRACT, contract);
        }

		setAttribute(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG,
				target.getField(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG));
		setAttribute(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG,
				target.getField(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG));
		setAttribute(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG,
				target.getField(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG));
	}
	
	/**
	 * Return this contingency's order information.
	 * 
	 * @return the orderInfo
	 */
	public AbstractOrder getOrderInfo() {
		return orderInfo;
	}
   
    public OrderState getOrderExtension() {
    	return null;
    }
	/**
	 * Check whether the account's feed source is PTS, QOR, CQG or RTH.
	 * @param account the account to check
	 * @return true if so, else false
	 */
	protected boolean isExchangeSupported(final MessageView account) {
		if (account != null) {
			final FeedSource source = account.getAccount();
			return (source == FeedSource.PTS) ||
					(source == FeedSource.QOR) ||
					(source == FeedSource.CQG) ||
					(source == FeedSource.RTH);
		}

		return false;
	}

    /**
     * Sum the filled quantities of an order and of the orders it replaced.
     * For accounts accepted by isExchangeSupported() only the given order
     * is counted.
     *
     * @param account the according account
     * @param theOrderId the order identifier
     * @return the overall filled quantity
     */
    int sumFilledQuantity(final MessageView account, String theOrderId) {
        int result = 0;
		try {
			if (!isExchangeSupported(account)) {
				CVSOrder order;
				do {
					order = findOrder(account, theOrderId);
                    if (order == null) {
						break;
					}

                    // For accounts not accepted by isExchangeSupported, the chain of
                    // CANCELLED_ORDER tags is followed. For example, an order filled 2 that
                    // replaced one filled 3 gives 5.
                    result += order.getFilledQty();
					theOrderId = order.getTag(OrderLinkType.CANCELLED_ORDER);
				} while (theOrderId != null);
			}

			else {
				final CVSOrder order = findOrder(account, theOrderId);
                if (order != null) {
                    result += order.getFilledQty();
				}
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - filled of current and replaced");
		}

        return result;
	}

	/**
	 * Create an average fill price from the position's orders.
	 * 
	 * @param theOrderId
	 *            the order identifier to match
	 * @return the price, or NaN
	 */
	double averageFillPrice(String theOrderId) {
		final NetPosition pos = getOrderForContract(getContract());
        if (pos == null) {
            return Double.NaN;
        }

		double result = 0.0;
		int total = 0;
        final ObjectListView orders = pos.getPositionSnapshot();
        synchronized (orders.getList()) {
            for (final Iterator iter = orders.iterator(); iter.hasNext(); ) {
                final OrderEntry entry = (OrderEntry) iter.next();
                // Entries are selected where getAccountName() equals theOrderId. getQuantity() is
                // used as the value and getOrderQuantity() as the weight.
                if (!SwingUtils2.equalsNullSafe(entry.getAccountName(), theOrderId)) {
                    continue;
                }
                final double oprc = entry.getQuantity();
                if (Double.isNaN(oprc)) {
                    continue;
                }
                final int oqty = entry.getOrderQuantity();
                // For example, 2 at 100 and 3 at 105 give (200 + 315) / 5 = 103. When the total
                // weight is 0, the result is NaN.
                result += oqty * oprc;
                total += oqty;
            }
        }

		if (total > 0) {
            return result / total;
        }
        return Double.NaN;
	}

	protected void log(String category, String message) {
        EventReporter.report(category, getClass(), category + " " + message, LogCategory.OE);
		ContingencyLog.logMessage(category + " " + message);
	}

	/**
	 * Flush the order book's store and log this instance's XML. New
	 * contingencies and child contingencies are not logged.
	 */
	public void save() {
		final CacheServices book = this.book;
		if (book == null) {
            return;
        }

        book.getStore().onComplete();

        // The store is flushed for every instance that has a book. The XML log is written only for
        // top-level instances that have left NEW.
        if ((getStatus() == OrderState2.NEW) || (parent != null)) {
            return;
        }

        final XmlNode node = ContingencyXmlInterpretor.getXml(this);

		ContingencyLog.logMessage("saving " + this + "\n" + node);
	}

    /**
     * Return the version of this instance.
     *
     * @return the version code
     */
    protected int getVersion() {
        // The value captured at creation is compared in checkExpired. A subclass that returns a
        // different number makes instances created with the old value expire.
        return 1;
    }

	public String toDebugString() {
        return "#" + getContingencyId() + "  -  " + orderInfo + " - " + this.status;
	}

	void applyOrderTypes(CVSOrder order) {
		if (order == null) {
			return;
		}

        // The primary mark is this instance's order type, and the secondary mark is the parent's
        // type.
        order.setRoutingPrimary(this.getOrderInfo().getOrderType());
		final OrderContingency parent = getParent();
		if (parent != null) {
            order.setRoutingSecondary(parent.getOrderInfo().getOrderType());
		}
	}

	boolean markOrderIfNeeded(CVSOrder order) {
		if (order == null) {
			return false;
		}

		boolean changed = false;
		try {
			OrderType prop = order.getRoutingPrimary();
            final OrderType self = this.getOrderInfo().getOrderType();
            // Returns true if either routing mark had to be changed. Without a parent, the
            // secondary mark is left as it is.
            if (prop != self) {
	            order.setRoutingPrimary(self);
	    		changed = true;
			}
			
			final OrderContingency parent = getParent();
			if (parent != null) {
                prop = order.getRoutingSecondary();
                final OrderType adv = parent.getOrderInfo().getOrderType();
                if (prop != adv) {
                    order.setRoutingSecondary(adv);
		    		changed = true;
				}
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "mark order if needed - " + order);
		}

		return changed;
	}

	public void onDone() {}
	
	void clearOrderTypes(CVSOrder order) {
		if (order == null) {
			return;
		}

		order.setRoutingPrimary((OrderType) null);
		order.setRoutingSecondary((OrderType) null);
	}
	
	/**
	 * Set this instance's "enabled" flag.
	 * 
	 * @param isEnabled
	 *            the flag to set
	 */
	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	/**
	 * Return whether this instance is enabled.
	 * 
	 * @return the enabled flag
	 */
	public boolean isEnabled() {
        return enabled;
	}

	/**
	 * Find an account's position in the order book.
	 * 
	 * @param account the account to search for
	 * @return the position, or null
	 */
	protected AccountDescription findPosition(final MessageView account) {
		if (book != null) {
			return book.getAccountFor(account);
		}
        return null;
	}

	/**
	 * Set the contingency account.
	 * 
	 * @param newAccount the account to set
	 */
	public void setAccount(final MessageView newAccount) {
		setAttribute(OrderParameter.ACCOUNT, newAccount);
	}
	
	/**
	 * Fetch the contingency account.
	 * 
	 * @return the account, or null
	 */
	public MessageView getAccount() {
		Object o = getAttribute(OrderParameter.ACCOUNT);
        if (o != null) {
            return (MessageView) o;
        }
        return null;
	}

	/**
	 * Check whether this instance is still <b>new</b> (or has no status).
	 * Otherwise logs the details if this instance is not enabled.
	 * 
	 * @param details the details, may be null
	 * @return true if new, else false
	 */
	public boolean verifyWorking(String details) {
		// A null status counts as working. A non-working instance logs the details only when it is
		// disabled.
		if ((status != null) && (status != OrderState2.NEW)) {
			if (!isEnabled()) {
				String msg = "verifyWorkingStatus=FALSE for " + this;
				this.log("OE: "+msg, details);
			}

            return false;
		}
        return true;
	}

	public void disableOnline() {
		onlineCheckDisabled = true;
	}
	
	public void enableOnline() {
		onlineCheckDisabled = false;
	}

	/**
	 * Return whether one of the active accounts is connected (or connecting)
	 * and matches this contingency's account, source and firm.
	 * 
	 * @param activeAccounts the active account settings
	 * @param context the trading mode
	 * @return true if it should be online, else false
	 */
	/** Whether one of the active accounts matches this contingency: shouldBeOnline on their settings. */
	public boolean matchesAccounts(ObjectListView activeAccounts, final TradingMode context) {
		ObjectList settings = new ObjectList(activeAccounts.size());
		for (Object account : activeAccounts) {
			AccountSettings plan = ((AccountDescription) account).getSettings();
			if (plan != null && settings.indexOf(plan) < 0) settings.add(plan);
		}
		return shouldBeOnline(settings.getView(), context);
	}

	public boolean shouldBeOnline(ObjectListView activeAccounts, final TradingMode context) {
		// A disabled online check always answers false, before any account is examined.
		if (onlineCheckDisabled) {
			return false;
		}
		try {
			final Account book = OrderEntryAPI.getInstance().getAccountForMode(context);
			if (book == null) {
				return false;
			}

			final OrderEntryAPI ac = OrderEntryAPI.getInstance();
            AccountDescription acct;
			ObjectListView al = activeAccounts;
			for (Iterator bloke = al.iterator(); bloke.hasNext();) {
				final AccountSettings plan = (AccountSettings) bloke.next();
				final TradingSession state = (ac != null) ? ac.getBookState(plan) : null;
				// Without a book state the plan counts as disconnected and is skipped.
				ConnectionState s = (state != null) ? state.getConnectionState() : ConnectionState.DISCONNECTED;
				if ((s == ConnectionState.CONNECTED)
						|| (s == ConnectionState.CONNECTING)) {
					MessageView da = getAccount();
					if (da == null) {
                        continue;
                    }
                    acct = book.getAccountsManager().getAccountFor(da);
		            if (acct == null ||	book.containsAccount(acct) == false) {
		            	continue;
		            }
		            
		            // The account's source must equal the plan's mode. The firm comparison below
		            // ignores case, and two nulls count as equal.
		            if (!SwingUtils2.equalsNullSafe(da.getAccount(), plan.getMode())) {
		            	continue;
		            }

                    final String actual = da.getTitle();
					final String aFirm = (actual != null) ? actual.toUpperCase()
							: null;
					final String firm = plan.findProperty(AccountSettings.firmKey);
					if (!SwingUtils2.equalsNullSafe(aFirm, (firm != null) ? firm.toUpperCase() : null)) {
                        continue;
                    }
					return true;
				}
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, getClass(), "shouldBeOnline");
		}
		return false;
	}

	/**
	 * Return whether this instance runs on the given account.
	 * 
	 * @param account the account
	 * @return true if managed, else false
	 */
	public boolean isOwnedBy(AccountDescription account) {
	    // A group owns the instance when it contains this account's descriptor. Any other account
	    // must match the descriptor directly.
	    if (account instanceof AccountGroup2) {
	        return ((AccountGroup2) account).containsDescriptor(getAccount());
	    }
        return SwingUtils2.equalsNullSafe(getAccount(), account.getDescriptor());
	}

	/**
	 * Return all accounts involved by this contingency.
	 * 
	 * @return the accounts
	 */
	public ObjectListView getAccounts() {
		ObjectList list = new ObjectList(1);
		// Always a single-element list, and the element may be null when no account is set.
		list.add((MessageView) this.getAttribute(OrderParameter.ACCOUNT));
		return list.getView();
	}
	
    /**
	 * Return whether this contingency operates on the given contract.
	 * 
	 * @param contract the current contract
	 * @return true if matching, else false
	 */
	public boolean isForContract(final Contract contract) {
		return contract.equals(getContract());
	}

    /**
	 * Return all contracts involved by this contingency.
	 * 
	 * @return the contracts
	 */
	public ObjectListView getContracts() {
		final ObjectList list = new ObjectList(1);
        list.add(orderInfo.getContract());
		return list.getView();
	}

	OrderInfo getCreationInfo() {
		return creationInfo;
	}

	void setCreationInfo(OrderInfo creationInfo) {
		this.creationInfo = creationInfo;
	}

	protected Timestamp2 getCreationDate() {
		Timestamp2 result = null;
		try {
			if (creationInfo != null) {
				result = creationInfo.getTemplate();
			} else if (parent != null) {
				if (parent.creationInfo != null) {
					result = parent.creationInfo.getTemplate();
				}
			}

            if (result != null && getContract() != null) {
                Contract c = getContract();
                if (c != null && c.getInstrument() != null &&
                        c.getInstrument().getRootCode() != null) {
					// The date is rebuilt with the contract's root name and exchange, keeping the
					// same millis.
					result = new Timestamp2(c.getInstrument().getRootCode(), c.getExchange(), result.getMillis());
				}
			}
		}

		catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "ACVSOrderContingency.getCreationDate() exception");
		}
		return result;
	}
	
	LabeledQuote getEnteredBy(MessageView accountDescriptor) {
	    return (LabeledQuote) this.enteredBy.get(accountDescriptor);
	}

	void setEnteredBy(MessageView accountDescriptor, LabeledQuote adr) {
	    this.enteredBy.put(accountDescriptor, adr);
	}

    /**
     * Set the creation info (version, trading day, session flag and date)
     * and remember the entered-by labels of the accounts.
     */
    public void captureCreationInfo() {
        // Creation info is captured only once, and only for a top-level instance. Children use the
        // parent's info through getCreationDate.
        if (creationInfo == null && parent == null) {
            creationInfo = new OrderInfo();
            creationInfo.setCount(getVersion());

            final Contract contract = getContract();
            final QuoteModel q = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);

            if (q != null) {
                // Stored inverted: true means the quote was not trading at creation. checkExpired
                // relies on this inversion.
                creationInfo.setSelected(
                    !q.isTrading());
                creationInfo.setIndex(q.getInt("td"));
            }

            if (contract != null) {
                creationInfo.setTemplate(new Timestamp2(
                            contract.getInstrument().getRootCode(), contract.getExchange()));
            }
        }
        // Entered-by labels are refreshed on every call, even when the creation info already
        // exists.
        try {
            // fetch enteredBy for the accounts participating in the contingency only
            
            final ObjectListView accounts = this.getAccounts();
            final OrderEntryAPI oe = OrderEntryAPI.getInstance();
            
            for (int i = 0; i < accounts.size(); i++) {
                MessageView account = (MessageView) accounts.get(i);
                AccountDescription ad = oe.getAccountForRefMode(account, OrderEntryController.getInstance().getTradingMode());
                if (ad != null) {
                    AccountSettings aset = ad.getSettings();
                	if (aset != null) {
    	                String id = aset.findProperty(AccountSettings.usernameKey);
    	                LabeledQuote adr = new LabeledQuote(id, null);
    	                this.enteredBy.put(account, adr);
	                }
                }
            }
        }
        catch (final Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy(), so the result is an XML round trip and not a field copy.
        return copy();
    }

}
