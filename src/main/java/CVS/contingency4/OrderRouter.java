/*
 * Routes order actions for a trading session, either straight to the SessionBackend or through
 * client-side contingency handling for tickets whose features the backend does not support.
 * placeOrder, replaceOrder and cancelOrderById choose a path for each ticket. Contingent orders
 * are wrapped in a ContingencyOrderState, saved in the ContingencyContext and indexed by client
 * id. processOvernight drains queued backend events, then runs processOrder on every saved state,
 * which places or replaces the real street order when a timed, synthetic, trailing, volume or
 * iceberg condition is met. Street actions on one security run between eventQueue.acquire and
 * release, usually inside a lock on the state.
 */
package CVS.contingency4;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.OrderActionInfo;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.r.api.ErrorCode;
import CVS.r.api.OrderService;
import CVS.r.api.OrderConverter;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.order.event.OrderEvent;
import CVS.order.event.ProgressListener;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSubscription;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Blotter;
import CVS.r.order.CashBalance;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.FirmProviderKey;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderKey;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderDraft2;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.r.order.ValuePair;
import CVS.order.ActionType;
import CVS.order.DisconnectReason;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderSource;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.ServerEventType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.PortfolioBuilder;
import CVS.util.DateFormatter;
import CVS.util.LogFile;
import CVS.util.TimerRegistry;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.TimeZone;

class OrderRouter implements ContingencyDelegate {

	/**
	 * Backend adapter that receives every non-contingent action; it also supplies the account
	 * settings and the feature support checks.
	 */
	private SessionBackend connection;


	/**
	 * Compared with a ticket's origin in placeOrder and with a group's time-in-force in
	 * routeCancel; in drainEvents the SERVER role keeps fill statuses from reaching listeners.
	 */
	OrderOrigin role;
	/**
	 * Holds the contingency states and the street-key-to-contingency-id tags; each state change
	 * below is followed by addOrderState to save it.
	 */
	ContingencyContext orderBook;
	LogFile log;
	private EventNotifier eventNotifier;
	boolean started;
	/**
	 * Per-contract quote snapshots, rebuilt from whatever set of states is passed to refresh.
	 */
	private SubscriptionManager contractCache;
	/**
	 * Serves as a per-security guard through acquire/release around street actions, and as the
	 * event source that drainEvents polls.
	 */
	TicketPool eventQueue;
	private PriceCalculator synthCalculator;
	/**
	 * Index from client id to state, plus each id's sort key; rebuildIndex refills it from the
	 * book.
	 */
	private OrderRegistry orderIndex;
	private ObjectList listeners;

	/**
	 * Shared formatter for the activation times logged for timed orders; the static block sets it
	 * to GMT once, before any use.
	 */
	private static final DateFormatter timestampFormat = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
	static {
		timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Only wires collaborators; no backend call happens until startEngine.
	 */
	public OrderRouter(SessionBackend adapter,
			ContingencyContext behaviors,
			LogFile logger,
			OrderOrigin sessionRole) {
		this.connection = adapter;
		this.orderBook = behaviors;
		this.log = logger;
		this.role = sessionRole;
		listeners = new ObjectList();

		eventNotifier = new EventNotifier(this);

		eventQueue = new TicketPool();
		orderIndex = new OrderRegistry();
		synthCalculator = new PriceCalculator(behaviors, logger);
		contractCache = new SubscriptionManager();
	}

	/**
	 * Returns at once if already started. The notifier is registered before login so events raised
	 * during login reach it, and the engine thread starts only after login returns. If login
	 * throws, started is already true, so a later call returns without retrying.
	 */
	@Override
	public void startEngine(AccountSettings params, ProgressListener progressListener) throws SessionException {
		if (started) {
			return;
		}
		started = true;
		connection.addListener(eventNotifier);
		connection.login(params, progressListener);

		ContingencyEngineThread contingencyEngine = new ContingencyEngineThread(this);
		contingencyEngine.start();
	}

	/**
	 * Disconnects with no reason given, detaches the notifier and resets the quote cache, so the
	 * next start rebuilds snapshots from scratch.
	 */
	@Override
	public void stopEngine() {
		if (!started) {
			return;
		}
		started = false;
		connection.disconnect((DisconnectReason) null);
		connection.removeListener(eventNotifier);
		contractCache.reset();
	}


	/**
	 * Clears the index, then reloads it from the book for the current account settings. States
	 * whose draft has no client id are skipped, and each indexed id also records the sort key of
	 * the blotter that findOrder returns for it.
	 */
	final void rebuildIndex() {
		orderIndex.clear();
		AccountSettings settings = connection.getAccountSettings();
		Iterable<ContingencyOrderState> orderList = orderBook.getOrderBook(settings);
		for (ContingencyOrderState state : orderList) {
			String orderId = state.getOrder().getClientId();
			if (orderId == null) {
				continue;
			}
			orderIndex.addOrder(orderId, state);

			Blotter position = orderBook.findOrder(orderId);
			orderIndex.putBook(orderId, position.getSortKey());
		}
	}

	@Override
	public void addEventListener(SessionEventListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeEventListener(SessionEventListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Calls each listener in list order; a Throwable from one listener is printed and the loop
	 * goes on to the next.
	 */
	private void dispatchEvent(OrderEvent event) {
		Iterable<SessionEventListener> array = listeners;
		for (SessionEventListener listener : array) {
			try {
				listener.onEvent(event);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same fan-out as dispatchEvent, but it hands the descriptor to each listener's onError.
	 */
	void dispatchUpdate(AccountDescriptor update) {
		Iterable<SessionEventListener> array = listeners;
		for (SessionEventListener listener : array) {
			try {
				listener.onError(update);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same fan-out, but it passes the status holder to onStatus.
	 */
	void dispatchAlert(StatusHolder alert) {
		Iterable<SessionEventListener> array = listeners;
		for (SessionEventListener listener : array) {
			try {
				listener.onStatus(alert);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the backend's order when the ticket is forwarded; otherwise returns a contingency
	 * draft that starts UNPLACED and is processed at once.
	 */
	@Override
	public Order placeOrder(MultiLegOrder ticket, LabeledQuote sqmEntry, OrderActionInfo msg) {

		OrderOrigin origin = ticket.getOrderOrigin();
		ObjectListView features = ticket.getFeatures();

		// server-origin orders on a client session go straight to the adapter
		if (origin == OrderOrigin.SERVER && role == OrderOrigin.CLIENT) {
			return connection.createOrder(ticket, sqmEntry, msg);
		}

		// client-origin orders on a server session go straight to the adapter
		if (origin == OrderOrigin.CLIENT && role == OrderOrigin.SERVER) {
			return connection.createOrder(ticket, sqmEntry, msg);
		}

		// if the adapter reports support for all features, there is no need to process contingencies here.
		boolean anySupported = true;
		// The flag starts true and any unsupported feature clears it, so a ticket with no
		// features, or with only supported ones, is forwarded.
		AdapterFeatures adapterFeatures = connection.getFeatures();
		for (OrderFeature feature : (Iterable<OrderFeature>) features) {
			if (!adapterFeatures.isInstructionPairSupported(feature, ticket.getOrderOrigin())) {
				anySupported = false;
			}
		}
		if (anySupported) {
			return connection.createOrder(ticket, sqmEntry, msg);
		}


		// unsupported features.
		OrderDraft permanentOrder = new OrderDraft(ticket);
		// Uses the quote entry's label, or null when no entry is given.
		permanentOrder.setLabel(sqmEntry != null ? sqmEntry.getLabel() : null);
		permanentOrder.setStatus(OrderStatus.UNPLACED);

		QuoteSnapshot contractState = contractCache.getSymbolState(permanentOrder.getContract());

		QuoteModel dataset = contractState != null ? contractState.source : null;
		// The initial trigger count is an integer read from the contract's quote model; it is 0
		// when there is no snapshot or no model.
		int subscriberID = dataset != null ? dataset.getInt("td") : 0;

		ContingencyOrderState orderState = new ContingencyOrderState(permanentOrder);
        orderState.setTriggerCount(subscriberID);
		// Stamps the state with a key built from the current account settings; removeInvalidOrders
		// only removes states whose key equals the current one.
		orderState.setStatus(new FirmProviderKey(connection.getAccountSettings()));

		// Only drafts with a client id are indexed.
		if (permanentOrder.getClientId() != null) {
			orderIndex.addOrder(permanentOrder.getClientId(), orderState);
		}

		// The cache is refreshed with the book plus the new state before processOrder runs, so
		// processOrder finds a snapshot for the new contract; without one it returns early.
		ObjectList contractUniverse = new ObjectList();
		contractUniverse.addAll(orderBook.getOrderBook(connection.getAccountSettings()));
		contractUniverse.add(orderState);

		contractCache.refresh(contractUniverse.getView());

		orderBook.addOrderState(orderState);

		log.log(permanentOrder.getExchange() + " > ADDED " + OrderTextFormatter.describeAdapterType(permanentOrder) + "; reason=place action");

		// The state is locked, then its security is acquired. processOrder runs with
		// immediate=true, and its Throwables are printed rather than thrown, so the release below
		// always runs.
		synchronized (orderState) {
			Order orderData = orderState.getOrder();
			eventQueue.acquire(orderData.getSecurity());
			try {
				processOrder(orderState, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			eventQueue.release(orderData.getSecurity());
		}
		// Listeners hear about the draft only if processing left the state new; placeNow does not
		// dispatch when immediate is set.
		if (orderState.isNew()) {
			dispatchEvent(new OrderEvent(ServerEventType.ORDER_UPDATED, permanentOrder));
		}
		return permanentOrder;
	}

	/**
	 * When the group's time-in-force value equals this session's role, nothing is forwarded and
	 * null is returned; otherwise the backend builds the blotter.
	 */
	@Override
	public Blotter routeCancel(OrderGroup holder, LabeledQuote sqmEntry)
			throws SessionException {
		if (holder.getTimeInForce() == role) {
			if (holder.getDestination() == null) {
			}
			return null;
		}

		return connection.buildBlotter(holder, sqmEntry);
	}

	/**
	 * Uses the same feature check as placeOrder. Under the security guard, a replace with no
	 * contingency state and only supported features goes to the backend, and every other replace
	 * goes to doReplace as a manual action.
	 */
	@Override
	public ValuePair replaceOrder(ReplacementTicket ticket, LabeledQuote sqmEntry,
			OrderActionInfo msg) {
		try {
			Security security = ticket.getPricing();

			boolean supported = true;
			for (OrderFeature feature : (Iterable<OrderFeature>) ticket.getFeatures()) {
				if (!connection.getFeatures().isInstructionPairSupported(feature, ticket.getOrderOrigin())) {
					supported = false;
				}
			}

			ValuePair pair = null;
			eventQueue.acquire(security);
			try {
				if (false) {
					throw (SessionException) null;
				}
				String key = ticket.getOrderId();
				ContingencyOrderState existingCh = orderBook.findOrderState(key);
				if (existingCh == null && supported) {
					pair = connection.createValuePair(ticket, sqmEntry, msg);
				} else {
					pair = doReplace(ticket, sqmEntry, true);
				}
			} catch (SessionException ex) {
				eventQueue.release(security);
				throw ex;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			eventQueue.release(security);
			return pair;
		} catch (Throwable thrown) {
			// Passes any Throwable, checked or not, to the caller without declaring it.
			throw rethrow(thrown);
		}
	}

	/**
	 * Handles three cases: a live non-contingent order gaining features, a contingent order losing
	 * all features, and a contingent order keeping a subset of its features. It returns the pair
	 * (old order marked CANCELED, new order).
	 */
	private ValuePair doReplace(ReplacementTicket ticket, LabeledQuote quoteKey, boolean forceImmediately) {
		try {
			Security security = ticket.getPricing();
			CVS.r.order.OrderRegistry ordersList;
			Order order;
			ValuePair pair;
			String key = ticket.getOrderId();
			ContingencyOrderState state = orderBook.findOrderState(key);

			// A contingent order is read from its state; otherwise the backend's cached registry
			// is searched, and a fresh one is loaded when no cached registry exists.
			if (state != null) {
				order = state.getOrder();
			} else {
				ordersList = connection.loadRegistry(security, null);
				if (ordersList == null)
					ordersList = connection.refreshRegistry(security, null);
				order = ordersList.findByRef(key);
			}

			// Only live orders can be replaced; anything else fails with INTERNAL_ERROR.
			if (!OrderEntryUtilities.isLiveOrder(order)) {
				throw new SessionException(ErrorCode.INTERNAL_ERROR, "Unable to cancel replace", null);
			}

			// Fields the ticket leaves unset are filled from the existing order before any branch
			// compares features.
			ReplacementTicket mergedTicket = OrderEntryUtilities.fillOrderDefaults(order, ticket);

			// Kept so the third branch can carry the old status over to the new draft.
			OrderStatus sourceStatus = order.getStatus();

			// NEW CH -> order already on wire
			if (state == null && mergedTicket.getFeatures().size() > 0) {
				// The new state starts from a mutable copy of the street order already on the
				// wire. It applies that order as its street update and adopts its exchange id as
				// the street order id.
				ContingencyOrderState newState = new ContingencyOrderState(new OrderDraft(PortfolioBuilder.mutableFromSource(order)));


				newState.setStatus(new FirmProviderKey(connection.getAccountSettings()));
				newState.applyUpdate(order, connection, orderBook, log);
				newState.setOrderId(order.getExchange());

				OrderDraft permanentOrder = new OrderDraft(mergedTicket);
				// Index 0 gives the first slice size, which becomes the ticket's current leg
				// quantity. Display state 2 is the value placeDelayed sets once a slice is on the
				// street, and drainEvents checks for it on fills.
				int oldQuantity = ContingencyUtils.resolveQuantity(0, permanentOrder);
				mergedTicket.setLegQuantity(mergedTicket.getCurrentLeg(), oldQuantity);
				newState.setDisplaySize(2);
				log.log(order.getExchange() + " > new state -> " + newState.getDisplaySize() + "; reason=order already placed #" + order.getExchange());

				permanentOrder.setLabel(quoteKey != null ? quoteKey.getLabel() : null);
				permanentOrder.setSecondaryTag(order.getExchange());
				// The draft is marked REPLACING, and its secondary tag points back at the old
				// order's exchange id.
				permanentOrder.setStatus(OrderStatus.REPLACING);

				newState.setOrder(permanentOrder);

				// Receives a sealed copy, so later changes to mergedTicket do not reach the
				// replace request.
				replaceNow(newState, PortfolioBuilder.sealedCopy(mergedTicket), forceImmediately);
				if (permanentOrder.getClientId() != null) {
					orderIndex.addOrder(permanentOrder.getClientId(), newState);
				}
				// The returned old order takes the new draft's exchange id and is shown as
				// CANCELED.
				order.setExchange(permanentOrder.getExchange());
				order.setStatus(OrderStatus.CANCELED);

				pair = new ValuePair(order, permanentOrder);

				log.log(permanentOrder.getExchange() + " > cxlr -> old=" + OrderTextFormatter.describeAdapterType(order) + ", new=" + OrderTextFormatter.describeTicketCompact(mergedTicket));

				if (newState.isNew()) {
					eventNotifier.dispatch(new OrderEvent(ServerEventType.ORDER_UPDATED, newState.getOrder()));
				}
				return pair;
			}

			// CH -> NEW
			if (state != null && mergedTicket.getFeatures().size() == 0) {
				// Here the order came from the state, so it is the state's draft. Its index entry
				// is removed before the street order takes its place.
				OrderDraft permanentOrderOld = (OrderDraft) order;
				String orderIndexKey = permanentOrderOld.getClientId();
				if (orderIndexKey != null) {
					orderIndex.removeOrder(orderIndexKey, state);
				}
				synchronized (state) {
					key = state.getOrderId();
					Order oldOrder = state.getOrder();
					Order newOrder = null;


					// A forced replace is sent as MANUAL; otherwise it is tagged as an automated
					// client-side contingency action.
					OrderSource source = OrderSource.CLIENT_CONTINGENCY;
					ActionType action = ActionType.AUTOMATED_CLIENT_SIDE_CONTINGENCY;
					if (forceImmediately) {
						action = ActionType.MANUAL;
					}
					OrderActionInfo msg = new OrderActionInfo(source, action);

					try {
						if (false) {
							throw (SessionException) null;
						}
						// With no street order yet, a fresh order is placed and marked REPLACING.
						// Otherwise the street order, whose id is the state's, is replaced through
						// the backend.
						if (key == null) {
							newOrder = connection.createOrder((MultiLegOrder)mergedTicket, quoteKey, msg);
							newOrder.setStatus(OrderStatus.REPLACING);
						} else {
							ReplacementTicket convertedTicket;
							if (mergedTicket instanceof ReplacementTicket) {
								convertedTicket = mergedTicket;
							} else {
								convertedTicket = new ReplacementTicket(mergedTicket);
								convertedTicket.setOrderId(key);
							}
							newOrder = connection.createValuePair(convertedTicket, quoteKey, msg).getSecond();
						}
					} catch (SessionException ex) {
						throw ex;
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					// The new street order links back to the old draft's exchange id, and the old
					// draft is shown CANCELED under the new id.
					newOrder.setSecondaryTag(oldOrder.getExchange());
					order.setExchange(newOrder.getExchange());
					order.setStatus(OrderStatus.CANCELED);

					pair = new ValuePair(order, newOrder);

					log.log(newOrder.getExchange() + " > cxlr -> old=" + OrderTextFormatter.describeAdapterType(order) + ", new=" + OrderTextFormatter.describeTicketCompact(mergedTicket));
					// Saves the old state again, now holding the canceled draft.
					orderBook.addOrderState(state);
					log.log(oldOrder.getExchange() + " > UPDATED " + OrderTextFormatter.describeAdapterType(oldOrder) + "; reason=cxl/r action -> update old order");
				}
				return pair;
			}

			// A replace that keeps an order non-contingent is refused here because it belongs
			// directly at the backend.
			if (state == null) {
				throw new SessionException(ErrorCode.INTERNAL_ERROR, "non-contingent to non-contingent orders should be cxl/r directly at OE, not here", null);
			}


			OrderDraft permanentOrderOld = (OrderDraft) order;
			String orderIndexKey = permanentOrderOld.getClientId();
			if (orderIndexKey != null) {
				orderIndex.removeOrder(orderIndexKey, state);
			}

			synchronized (state) {
				// Each feature sets bit 1<<ordinal. Example: old features with ordinals 0 and 2
				// give 5. New {2} gives 4, and 5|4 = 5 is allowed. New {1} gives 2, and 5|2 = 7 ≠
				// 5 is rejected, so a replace may only drop instructions.
				long oldFlags = 0;
				for (OrderFeature feature : (Iterable<OrderFeature>) permanentOrderOld.getLegs()) {
					oldFlags += 1 << feature.ordinal();
				}
				long newFlags = 0;
				for (OrderFeature feature : (Iterable<OrderFeature>) mergedTicket.getFeatures()) {
					newFlags += 1 << feature.ordinal();
				}
				if (((oldFlags | newFlags) != oldFlags)) {
					throw new SessionException(ErrorCode.INVALID_EXECUTION_INSTRUCTION, "Not allowed to add new execution instructions in cxl/r", null);
				}

				// The new state is built from the old one, so its flags, counters and street id
				// carry over.
				ContingencyOrderState newState = new ContingencyOrderState(state);

				OrderDraft permanentOrder = new OrderDraft(mergedTicket);
				permanentOrder.setClientId(permanentOrderOld.getClientId());
				permanentOrder.setLabel(quoteKey != null ? quoteKey.getLabel() : null);
				permanentOrder.setSecondaryTag(order.getExchange());

				// An order still UNPLACED keeps that status; any other status becomes REPLACING.
				permanentOrder.setStatus(sourceStatus);
				if (permanentOrder.getStatus() != OrderStatus.UNPLACED) {
					permanentOrder.setStatus(OrderStatus.REPLACING);
				}

				newState.setOrder(permanentOrder);

				// Only when a street order exists: version becomes the old step quantity plus the
				// first slice. Example: step quantity 300 and first slice 100 give 400. The
				// display state is set to placed.
				if (newState.getOrderId() != null) {
					int initialDisplay = ContingencyUtils.resolveQuantity(0, permanentOrder);
					newState.setVersion(order.getStepQuantity() + initialDisplay);
					log.log(permanentOrder.getExchange() + " > new current step qty -> " + newState.getVersion() + "; reason=cxl/r");
					mergedTicket.setLegQuantity(mergedTicket.getCurrentLeg(), initialDisplay);
					newState.setDisplaySize(2);
					log.log(permanentOrder.getExchange() + " > new state -> " + newState.getDisplaySize() + "; reason=order already placed #" + order.getExchange());
				}

				// replaceNow either saves the new state or replaces its street order, depending on
				// the street id and the VTI feature.
				replaceNow(newState, PortfolioBuilder.sealedCopy(mergedTicket), forceImmediately);

				if (permanentOrder.getClientId() != null) {
					orderIndex.addOrder(permanentOrder.getClientId(), newState);
				}
				order.setExchange(permanentOrder.getExchange());
				order.setStatus(OrderStatus.CANCELED);

				pair = new ValuePair(order, permanentOrder);

				log.log(permanentOrder.getExchange() + " > cxlr -> old=" + OrderTextFormatter.describeAdapterType(order) + ", new=" + OrderTextFormatter.describeTicketCompact(mergedTicket));

				// The old state is saved with its draft now CANCELED.
				orderBook.addOrderState(state);
				log.log(order.getExchange() + " > UPDATED " + OrderTextFormatter.describeAdapterType(order) + "; reason=cxl/r action -> update old order");
				if (newState.isNew()) {
					eventNotifier.dispatch(new OrderEvent(ServerEventType.ORDER_UPDATED, newState.getOrder()));
				}
			}
			return pair;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns null for a null account or id. With no contingency state, the backend cancels by id.
	 * Otherwise the draft must be cancelable, or ORDER_TOO_LATE_TO_CANCEL is thrown.
	 */
	@Override
	public Order cancelOrderById(MessageView account, String id, LabeledQuote sqmEntry,
			OrderActionInfo msg) throws SessionException {
		if (account == null || id == null) {
			return null;
		}
		ContingencyOrderState state = orderBook.findOrderState(id);
		if (state == null) {
			return connection.createOrderFor(account, id, sqmEntry, msg);
		}
		OrderDraft order = state.getOrder();
		if (!OrderEntryUtilities.isCancelable(order)) {
			throw new SessionException(ErrorCode.ORDER_TOO_LATE_TO_CANCEL, "Too late to cancel", null);
		}
		// The draft is canceled and saved first; then every street order listed under its exchange
		// id is canceled through the backend.
		order.setStatus(OrderStatus.CANCELED);

		orderBook.addOrderState(state);
		log.log(id + " > UPDATED " + OrderTextFormatter.describeAdapterType(order)  + "; reason=cxl");
		log.log(id + " > cxl -> " + OrderTextFormatter.describeAdapterType(order));

		HashSet noteKeySet = orderBook.getOrdersByName(order.getExchange());
		if (noteKeySet != null) {
			for (OrderKey key : (HashSet<OrderKey>) noteKeySet) {
				try {
					OrderActionInfo cxlMsg = msg;
					connection.createOrderFor(key.getAccount(), key.getOrderId(), sqmEntry, cxlMsg);
				} catch (SessionException ex) {
					// A failed street cancel is only logged, so the remaining keys are still tried
					// and the draft is still returned.
					log.log("cxl #" + key + " failed -> " + ex.getMessage());
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

		return order;
	}

	/**
	 * A zero delay places the slice now and records its size as the current step quantity, with
	 * display state 2. Example: slice 200 gives version 200. Any other delay hands the same work
	 * to an IcebergDelayer scheduled that many milliseconds later.
	 */
	void placeDelayed(ContingencyOrderState orderState, MultiLegOrder leg,
			final long queueDelay, boolean immediate) {
		if (queueDelay == 0) {
			placeNow(orderState, leg, immediate);
			int sliceSize = leg.getLegQuantity(leg.getCurrentLeg());
			String reason = "quantity=" + sliceSize + ", delay=" + queueDelay;
			Order order = orderState.getOrder();
			orderState.setVersion(sliceSize);
			orderState.setDisplaySize(2);
			log.log(order.getExchange() + " > new current step qty -> " + orderState.getVersion() + "; reason=" + reason);
			log.log(order.getExchange() + " > new state -> " + orderState.getDisplaySize() + "; reason=" + reason);
			orderBook.addOrderState(orderState);
		} else {
			IcebergDelayer delayer = new IcebergDelayer(this, orderState, leg,
					immediate, queueDelay);
			TimerRegistry.getInstance().getGroup("iceberg delayer").schedule(delayer, queueDelay);
		}
	}

	/**
	 * Places one street order for the state under the security guard. The street order's key is
	 * mapped to the container's exchange id, so later events and queries map back to the
	 * contingency order.
	 */
	private void placeNow(final ContingencyOrderState orderState, MultiLegOrder leg,
			boolean immediate) {

		Order containerTicket  = orderState.getOrder();
		Security security = containerTicket.getSecurity();
		log.log(containerTicket.getExchange() + " > place order -> " + OrderTextFormatter.describeTicketCompact(leg));

		eventQueue.acquire(security);
		Order streetTicket = null;

		ActionType action = ActionType.AUTOMATED_CLIENT_SIDE_CONTINGENCY;
		if (immediate) {
			action = ActionType.MANUAL;
		}
		OrderActionInfo msg = new OrderActionInfo(OrderSource.CLIENT_CONTINGENCY, action);

		try {
			if (false) {
				throw (SessionException) null;
			}

			streetTicket = connection.createOrder(leg,
					new LabeledQuote(containerTicket.getLabel(), null), msg);

			OrderKey key = new OrderKey(streetTicket);
			orderBook.setOrderTag(key, containerTicket.getExchange());
			orderState.applyUpdate(streetTicket, connection, orderBook, log);
			orderState.setOrderId(streetTicket.getExchange());

			orderBook.addOrderState(orderState);
		} catch (SessionException ex) {
			containerTicket.setMessage(ex.getMessage());
			containerTicket.setStatus(OrderStatus.REJECTED);
			orderBook.addOrderState(orderState);
		} catch (Throwable e) {
			log.log("Error placing " + OrderTextFormatter.describeTicketCompact(leg) + " -> " + OrderTextFormatter.describeAdapterType(streetTicket));
			e.printStackTrace();
		}
		eventQueue.release(security);
		// Immediate callers dispatch the update themselves, so it is sent here only for deferred
		// work.
		if (orderState.isNew() && !immediate) {
			eventNotifier.dispatch(new OrderEvent(ServerEventType.ORDER_UPDATED, containerTicket));
		}
	}

	/**
	 * Has three outcomes. With no street order it only saves the state. A VTI draft with a street
	 * order is saved and its street key re-mapped without a backend call. Anything else replaces
	 * the street order and adopts the new street id.
	 */
	private void replaceNow(final ContingencyOrderState state, ReplacementTicket orderTicket,
			boolean forceImmediately) throws SessionException {
		OrderDraft containerTicket = state.getOrder();
		Security security = containerTicket.getSecurity();

		log.log(containerTicket.getExchange() + " > cxlr -> " + OrderTextFormatter.describeTicketCompact(orderTicket));

		eventQueue.acquire(security);

		ActionType action = ActionType.AUTOMATED_CLIENT_SIDE_CONTINGENCY;
		if (forceImmediately) {
			action = ActionType.MANUAL;
		}
		OrderActionInfo msg = new OrderActionInfo(OrderSource.CLIENT_CONTINGENCY, action);
		try {
			if (false) {
				throw (SessionException) null;
			}

			ValuePair pair;
			String clientId = state.getOrderId();
			if (clientId != null) {
				if (containerTicket.hasLeg(OrderFeature.VTI)) {
					orderBook.addOrderState(state);
					log.log(containerTicket.getExchange() + " > ADDED " + OrderTextFormatter.describeAdapterType(containerTicket) + "; reason=cxl/r");

					// The mapping is keyed by security and the current street id, so later events
					// for that street order resolve to this draft.
					OrderKey key = new OrderKey(security, clientId);
					orderBook.setOrderTag(key, containerTicket.getExchange());
					orderBook.addOrderState(state);
				} else {
					orderTicket.setOrderId(clientId);
					pair = connection.createValuePair(orderTicket,
							new LabeledQuote(containerTicket.getLabel(), null), msg);
					// The state is saved with the new street id before applyUpdate and again
					// after, so the book is saved both before and after the update is applied.
					state.setOrderId(pair.getSecond().getExchange());
					orderBook.addOrderState(state);
					log.log(containerTicket.getExchange() + " > ADDED " + OrderTextFormatter.describeAdapterType(containerTicket)  + "; reason=cxl/r");

					OrderKey key = new OrderKey(pair.getSecond());
					orderBook.setOrderTag(key, containerTicket.getExchange());

					state.applyUpdate(pair.getSecond(), connection, orderBook, log);
					state.setOrderId(pair.getSecond().getExchange());

					orderBook.addOrderState(state);
				}
			} else {
				orderBook.addOrderState(state);
				log.log(containerTicket.getExchange() + " > ADDED " + OrderTextFormatter.describeAdapterType(containerTicket) + "; reason=cxl/r");
			}
		} catch (SessionException ex) {
			// Releases before the rethrow because the release below would be skipped.
			eventQueue.release(security);
			throw ex;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		eventQueue.release(security);
		// The same rule as placeNow: forced actions leave dispatching to the caller.
		if (state.isNew() && !forceImmediately) {
			eventNotifier.dispatch(new OrderEvent(ServerEventType.ORDER_UPDATED, containerTicket));
		}
	}

	/**
	 * Reads through the backend's cached registry (live=false).
	 */
	@Override
	public CVS.r.order.OrderRegistry queryOrders(MessageView account, ProgressListener callback)
			throws SessionException {
		CVS.r.order.OrderRegistry result = collectOrders(account, callback, false);
		return result;
	}

	/**
	 * Asks the backend for a refreshed registry (live=true).
	 */
	@Override
	public CVS.r.order.OrderRegistry getPendingOrder(MessageView account,
			ProgressListener callback) throws SessionException {
		CVS.r.order.OrderRegistry result = collectOrders(account, callback, true);
		return result;
	}

	/**
	 * Returns an empty registry when the backend has none. Otherwise it copies the header and
	 * rewrites street ids to contingency ids. It keeps street orders with no contingency mapping,
	 * copies fills and extras, and then appends the contingency drafts for the account.
	 */
	private CVS.r.order.OrderRegistry collectOrders(MessageView account, ProgressListener callback, boolean live)
			throws SessionException {
		CVS.r.order.OrderRegistry result = new CVS.r.order.OrderRegistry();
		CVS.r.order.OrderRegistry source;
		if (live) {
			source = connection.refreshRegistry(account, callback);
		} else {
			source = connection.loadRegistry(account, callback);
		}
		if (source == null) {
			return result;
		}
		result.setSession(source.getSession());
		result.setBaseCurrency(source.getBaseCurrency());
		result.setVersion(source.getVersion());

		// map street order ids back to contingency ids; street orders of contingencies are hidden
		Enumeration orders = source.getOrders();
		while (orders != null && orders.hasMoreElements()) {
			Order order = (Order) orders.nextElement();
			// Both the tag and the secondary tag are swapped for the contingency id when a mapping
			// exists.
			String orderTag = order.getTag();
			if (orderTag != null) {
				OrderKey key = new OrderKey(order.getSecurity(), orderTag);
				String mapped = orderBook.getOrderTag(key);
				if (mapped != null) {
					order.setExchange(mapped);
				}
			}
			String secondaryTag = order.getSecondaryTag();
			if (secondaryTag != null) {
				OrderKey key = new OrderKey(order.getSecurity(), secondaryTag);
				String mapped = orderBook.getOrderTag(key);
				if (mapped != null) {
					order.setSecondaryTag(mapped);
				}
			}
			// Only orders whose own key has no contingency mapping are kept.
			OrderKey key = new OrderKey(order);
			if (orderBook.getOrderTag(key) == null) {
				result.addRecord(order);
			}
		}

		Enumeration fills = source.getItems();
		while (fills != null && fills.hasMoreElements()) {
			OrderRecord fill = (OrderRecord) fills.nextElement();
			// Fills are always kept; only their note is rewritten to the contingency id.
			if (fill.getNote() != null) {
				OrderKey key = new OrderKey(fill.getAccount(), fill.getNote());
				String mapped = orderBook.getOrderTag(key);
				if (mapped != null) {
					fill.setNote(mapped);
				}
			}
			result.addItem(fill);
		}

		Enumeration positions = source.getExtras();
		while (positions != null && positions.hasMoreElements()) {
			result.addExtra((OrderDraft2) positions.nextElement());
		}

		// A single account gets its own contingency drafts. A scope key gets the drafts of each
		// member account of the completed-order subscription whose handler equals it, and none if
		// no subscription matches.
		if (account instanceof Security) {
			for (Order order : (Iterable<Order>) orderBook.getPosition((Security) account)) {
				result.addRecord(order);
			}
		} else if (account instanceof ScopeKey) {
			AccountSubscription group = null;
			for (AccountSubscription candidate : (Iterable<AccountSubscription>) connection.getCompletedOrders((ProgressListener) null)) {
				if (account.equals(candidate.createHandler())) {
					group = candidate;
					break;
				}
			}
			if (group != null) {
				Enumeration members = group.getAccounts();
				while (members.hasMoreElements()) {
					for (Order order : (Iterable<Order>) orderBook.getPosition((Security) members.nextElement())) {
						result.addRecord(order);
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Passed straight to the backend; contingency orders do not affect cash.
	 */
	@Override
	public CashBalance getCashBalance(MessageView account)
			throws SessionException {
		return connection.getCashBalance(account);
	}


	/**
	 * Returns at once unless the service locator is enabled. Events are drained after the cache
	 * refresh and before evaluation, so each state already reflects the latest street updates when
	 * processOrder runs.
	 */
	final void processOvernight() {
	    if (!ServiceLocator.getInstance().isEnabled()) {
	            return;
	    }

		ObjectListView orderList = orderBook.getOrderBook(connection.getAccountSettings());


		contractCache.refresh(orderList);
		drainEvents();

		// Each state is locked and its security acquired; a Throwable is printed, so one failing
		// state does not stop the rest.
		for (ContingencyOrderState orderState : (Iterable<ContingencyOrderState>) orderList) {
			if (orderState == null) continue;
			synchronized (orderState) {
				Order containerTicket = orderState.getOrder();
				eventQueue.acquire(containerTicket.getSecurity());
				try {
					processOrder(orderState, false);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				eventQueue.release(containerTicket.getSecurity());
			}
		}
	}

	/**
	 * Evaluates one state against current quotes. It first drops expired orders, then works out at
	 * most one placement or one replacement from the draft's features.
	 */
	private void processOrder(ContingencyOrderState container, boolean immediate) {
		OrderDraft permanentOrder = container.getOrder();
		QuoteSnapshot contractState = contractCache.getSymbolState(permanentOrder.getContract());
		QuoteSnapshot agregateState = contractCache.getAggregateState(permanentOrder.getContract());

		QuoteModel dataset = contractState != null ? contractState.source : null;


		// Without a quote model for the contract, nothing happens, not even expiry checks.
		if (dataset == null) {
			return;
		}

		boolean removeDead = false;
		if (OrderEntryUtilities.isStale(dataset)) {
			orderBook.removeOrderState(container);
			log.log(permanentOrder.getExchange() + " > REMOVED " + OrderTextFormatter.describeAdapterType(permanentOrder) + "; reason=contract expired");
			removeDead = true;
		} else {

			// An expired state is removed unless it is pending GTC, or pending GTD with its
			// expiration still in the future. Example: a pending GTD order expiring in an hour is
			// kept; a non-pending order is removed whatever its time-in-force.
			if (container.isStale(dataset)) {
				TimeInForce tif = permanentOrder.getTimeInForce();
				boolean gtd = true;
				if (OrderEntryUtilities.isPendingOrder(permanentOrder)) {
					if (tif == TimeInForce.GTC) {
						gtd = false;
					}
					if (tif == TimeInForce.GTD && System.currentTimeMillis() < permanentOrder.getExpirationDate()) {
						gtd = false;
					}
				}
				if (gtd) {
					orderBook.removeOrderState(container);
					log.log(permanentOrder.getExchange() + " > REMOVED " + OrderTextFormatter.describeAdapterType(permanentOrder) + "; reason=lifetime expired");
					removeDead = true;
				}
			}
		}
		// Listeners get an account-data update for the security whenever a state was removed.
		if (removeDead) {
			Security security = permanentOrder.getSecurity();
			eventNotifier.dispatch(new OrderEvent(ServerEventType.ACCOUNT_DATA_UPDATED, security));
			log.log("account " + security + " updated in overnight processing");
		}

		// Only pending drafts go on to the feature steps.
		if (!OrderEntryUtilities.isPendingOrder(permanentOrder)) {
			return;
		}

		OrderDraft thisOrder = permanentOrder;

		// Drafts with more than one leg are not handled by the feature steps.
		if (thisOrder instanceof MultiLegOrder2 && ((MultiLegOrder2)thisOrder).getLegCount() > 1) {
			return;
		}

		boolean isQueuable = true;
		// New street orders may only be queued while the state has no street order.
		isQueuable = (container.getOrderId() == null);
		MultiLegOrder sendLiveRequest = null;
		ReplacementTicket sendRecoREquest = null;

		// A parked draft is left as is.
		if (permanentOrder.hasLeg(OrderFeature.PARKED)) {
			return;
		}

		// Activation happens once. An active state is sent at market, with no price. Otherwise,
		// when the draft's getQuantity value, treated as epoch milliseconds, is earlier than now,
		// the draft is sent unchanged. Until activation, nothing may be queued.
		if (permanentOrder.hasLeg(OrderFeature.TIMED)) {
			if (!container.isFilled()) {
				long time = System.currentTimeMillis();
				if (container.isActive()) {
					container.markFilled();
					log.log(permanentOrder.getExchange() + " > marked timed as activated; reason=forceToBeFilled");
					orderBook.addOrderState(container);
					sendLiveRequest = PortfolioBuilder.sealedFromSource(permanentOrder);
					sendLiveRequest.setOrderType(OrderType.MKT);
					sendLiveRequest.setPrice(Double.NaN);
				}
				else if (permanentOrder.getQuantity() < time) {
					container.markFilled();
					log.log(permanentOrder.getExchange() + " > marked timed as activated; reason=" + timestampFormat.formatMillis(permanentOrder.getQuantity()) + " < " + timestampFormat.formatMillis(time));
					orderBook.addOrderState(container);
					sendLiveRequest = PortfolioBuilder.sealedFromSource(permanentOrder);
				}
			}
			if (!container.isFilled()) {
				isQueuable = false;
			}
		}

		// Applies only to new states not yet flagged. The price comes from the aggregate last when
		// the state is active, or else from the calculator. A non-NaN price flags the state and
		// sends the order: MKT becomes LIMIT at that price, and other types become MKT.
		if (permanentOrder.hasLeg(OrderFeature.SYNTHETIC)) {
			if (!container.isCancelRequested() && container.isNew()) {
				double activatorPrice = Double.NaN;
				if (container.isActive()) {
					activatorPrice = agregateState.last.last;
				} else if (agregateState != null) {
					activatorPrice = synthCalculator.calculatePrice(container, agregateState);
				}
				if (!Double.isNaN(activatorPrice)) {
					container.markCancelRequested();
					log.log(permanentOrder.getExchange() + " > marked synth as activated; reason=" + (container.isActive() ? "forceToBeFilled" : agregateState.toString()));
					orderBook.addOrderState(container);
					sendLiveRequest = PortfolioBuilder.sealedFromSource(permanentOrder);
					if (permanentOrder.getOrderType() == OrderType.MKT) {
						// convert market order to plain limit
						sendLiveRequest.setOrderType(OrderType.LIMIT);
						sendLiveRequest.setPrice(activatorPrice);
					}
					else {
						// convert any other order type to market
						sendLiveRequest.setOrderType(OrderType.MKT);
						sendLiveRequest.setPrice(Double.NaN);
					}
				}
			}
			if (!container.isCancelRequested()) {
				isQueuable = false;
			}
		}

		// A new state is placed unchanged. Later passes need an aggregate snapshot: the state's
		// stop price holds the peg, and its limit price holds the trigger.
		if (permanentOrder.hasLeg(OrderFeature.TRAILING) && isQueuable == true) {
			if (container.isNew()) {
				sendLiveRequest = PortfolioBuilder.sealedFromSource(permanentOrder);
			}
			else {
				Contract contract = permanentOrder.getContract();
				if (agregateState != null) {
					// On the first pass the peg starts at the last trade and the trigger at the
					// draft's stop price.
					if (Double.isNaN(container.getStopPrice())) {
						container.setStopPrice(agregateState.last.last);
						container.setLimitPrice(permanentOrder.getStopPrice());
						String diag = "init";
						log.log(permanentOrder.getExchange() + " > new peg -> " + container.getStopPrice() + "; reason=" + diag);
						log.log(permanentOrder.getExchange() + " > new trigger -> " + container.getLimitPrice() + "; reason=" + diag);
						orderBook.addOrderState(container);
					}
					else {
						double bid = agregateState.bid.last;
						double ask = agregateState.ask.last;
						double last = agregateState.last.last;

						boolean longSide = permanentOrder.getSide() == Side.BUY;
						boolean stopSide = OrderEntryUtilities.isStopType(permanentOrder.getOrderType());
						// A buy stop or a non-stop sell counts as normal; the other two
						// combinations count as backward, so exactly one delta formula runs.
						boolean normalOriented = longSide == stopSide;
						boolean backTest = longSide != stopSide;

						int delta = 0;
						double ts = contract.getTickSize();
						if (normalOriented) {
							// Delta is the favourable move in whole ticks. Example: tick 0.25, peg
							// 100.00, ask 99.50 gives round(0.50/0.25) = 2.
							delta = (int) Math.round((container.getStopPrice() - ask) / ts);
						}
						else if (backTest) {
							delta = (int) Math.round((bid - container.getStopPrice()) / ts);
						}

						// The state is armed once delta reaches the draft's getPriority2 value and
						// stays armed.
						if (!container.isTriggered() && delta >= permanentOrder.getPriority2()) {
							container.markTriggered();
							log.log(permanentOrder.getExchange() + " > marked trailing as activated; reason=" + delta + " >= " + permanentOrder.getPriority2());
							orderBook.addOrderState(container);
						}

						if (container.isTriggered()) {
							// When delta reaches getCount, the trigger moves delta ticks: down
							// when normal, up when backward. Example: trigger 101.00, delta 2,
							// tick 0.25 gives 100.50. The peg resets to the last trade.
							if (delta >= permanentOrder.getCount()) {
								double trigger = container.getLimitPrice();
								if (normalOriented) {
									trigger -= delta * ts;
								}
								else if (backTest) {
									trigger += delta * ts;
								}
								container.setStopPrice(last);
								container.setLimitPrice(trigger);
								String diag = "chase: " + delta + " >= " + permanentOrder.getCount();
								log.log(permanentOrder.getExchange() + " > new peg -> " + container.getStopPrice() + "; reason=" + diag);
								log.log(permanentOrder.getExchange() + " > new trigger -> " + container.getLimitPrice() + "; reason=" + diag);

								if (!Double.isNaN(permanentOrder.getTrailingAmount())) {
									// shift the stop by the same number of ticks
									double stop = permanentOrder.getTrailingAmount();
									if (normalOriented) {
										stop -= delta * ts;
									}
									else if (backTest) {
										stop += delta * ts;
									}
									permanentOrder.setTrailingAmount(stop);
								}
								orderBook.addOrderState(container);

								// The replacement carries the new trigger as its price and the
								// state's street id.
								sendRecoREquest = new ReplacementTicket(PortfolioBuilder.sealedFromSource(permanentOrder), OrderConverter.toCvsOrder(permanentOrder));
								sendRecoREquest.setOrderId(container.getOrderId());
								sendRecoREquest.setPrice(trigger);
							}
						}
					}
				}
			}
		}

		// The target is floor(trailing amount × the rounded long from the quote model), capped at
		// the total size; the amount to send is the target minus what has already been sent.
		if (permanentOrder.hasLeg(OrderFeature.VTI)) {
			long nifty50Vol = dataset.getRoundedLong("vl");
			int pegShares = (int) Math.floor(permanentOrder.getTrailingAmount() * nifty50Vol);
			int config5 = permanentOrder.getTotalSize();

			// limit by total quantity
			pegShares = Math.min(config5, pegShares);
			int quantity = pegShares - container.getQuantityFilled();
			long carrot = System.currentTimeMillis();
			long dataVs = carrot - container.getTimestamp();

			boolean canSend = false;

			// dont go below minimum block size
			// unless the total quantity is reached
			if (quantity >= 5 || pegShares == config5) {
				// Example: 0.1 × 1234 gives a target of 123 with a total of 1000, and 120 already
				// sent leaves 3. That is below 5 and not the cap, so nothing is sent unless the
				// 30-second rule applies.
				canSend = true;
			}

			// or when the last update is more than 30 seconds old
			if (dataVs > 30 * 1000) {
				canSend = true;
			}

			// send data
			if (canSend && quantity >= 1) {
				sendLiveRequest = PortfolioBuilder.sealedFromSource(permanentOrder);
				sendLiveRequest.setCurrentLegQuantity(quantity);

				// update quantity tracking
				container.setQuantityFilled(pegShares);
				dispatchEvent(new OrderEvent(ServerEventType.ORDER_UPDATED, permanentOrder));

				// Allows placement even when a street order already exists.
				isQueuable = true;
				container.setTimestamp(carrot);
			}

		}


		if ((permanentOrder.hasLeg(OrderFeature.ICEBERG) || permanentOrder.hasLeg(OrderFeature.ADV_ICEBERG))
				&& isQueuable == true) {

			// Display states cycle 0 (idle), 1 (slice scheduled), 2 (slice placed by
			// placeDelayed), then back to 0 when drainEvents sees the slice filled. A slice is
			// scheduled only from state 0.
			if (container.getDisplaySize() == 0) {
				container.setDisplaySize(1);
				log.log(permanentOrder.getExchange() + " > new state -> " + container.getDisplaySize() + "; reason=schedule place");
				MultiLegOrder uiChart = PortfolioBuilder.sealedFromSource(permanentOrder);

				container.setPriority(container.getPriority() + 1);
				log.log(permanentOrder.getExchange() + " > new index -> " + container.getPriority() + "; reason=place next");

				orderBook.addOrderState(container);

				// The slice size and delay are both looked up by the incremented slice index,
				// which is saved before placement.
				int sliceSize = ContingencyUtils.resolveQuantity(container.getPriority(), permanentOrder);
				long queueDelay = ContingencyUtils.resolveDelayMillis(container.getPriority(), permanentOrder);

				uiChart.setCurrentLegQuantity(sliceSize);

				uiChart.setOrderStatus(CVS.r.order.OrderOrigin.CONTINGENCY);

				placeDelayed(container, uiChart, queueDelay, immediate);
				// Cleared so the generic placement below cannot send the same slice a second time.
				sendLiveRequest = null;
			}

		}

		// A replacement takes precedence over a placement; replace failures are logged, not
		// thrown.
		if (sendRecoREquest != null) {
			try {
				replaceNow(container, sendRecoREquest, false);
			} catch (SessionException ex) {
				log.log("cxl/r #" + permanentOrder.getExchange() + " failed -> " + ex.getMessage());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		else {
			if (sendLiveRequest != null && isQueuable) {
				placeNow(container, sendLiveRequest, immediate);
			}
		}

	}

	private void drainEvents() {
		OrderEvent event;
		// Polls until the queue is empty. Account updates revalidate states, order and fill events
		// are mapped to contingency ids, and every other event is forwarded as is.
		while ((event = eventQueue.poll()) != null) {
			if (event.getType() == ServerEventType.ACCOUNT_DATA_UPDATED) {
				try {
					Security security = (Security) event.getPayload();

					// The cached registry is used first, and a refreshed one only when none is
					// cached.
					CVS.r.order.OrderRegistry result = connection.loadRegistry(security, null);
					if (result == null) {
						result = connection.refreshRegistry(security, null);
					}

					removeInvalidOrders(security, result);
				} catch (SessionException ex) {
					ex.printStackTrace();
				}
			}
			else if (event.getType() == ServerEventType.ORDER_UPDATED
					|| event.getType() == ServerEventType.ORDER_ADDED) {
				Order update = (Order) event.getPayload();
				log.log("IN >>> " + OrderTextFormatter.describeAdapterType(update));

				// Street ids in the update are rewritten to contingency ids before the state
				// lookup, as in collectOrders.
				String orderTag = update.getTag();
				if (orderTag != null) {
					OrderKey key = new OrderKey(update.getSecurity(), orderTag);
					String sz = orderBook.getOrderTag(key);
					if (sz != null) {
						update.setExchange(sz);
					}
				}

				String exchangeTag = update.getSecondaryTag();
				if (exchangeTag != null) {
					OrderKey key = new OrderKey(update.getSecurity(), exchangeTag);
					String sz = orderBook.getOrderTag(key);
					if (sz != null) {
						update.setSecondaryTag(sz);
					}
				}

				OrderKey newOrderUpdate = new OrderKey(update);
				String oid = orderBook.getOrderTag(newOrderUpdate);

				// The state is found through the mapping of the update's own key; a street order
				// that belongs to no contingency leaves orderState null.
				ContingencyOrderState orderState = orderBook.findOrderState(oid);
				OrderDraft orderTicket =  null;
				if (orderState != null) {
					orderTicket = orderState.getOrder();
				}

				if (orderState != null) {
					orderState.applyUpdate(update, connection, orderBook, log);
					orderBook.addOrderState(orderState);

					// When an iceberg slice in placed state fills, the street id is cleared so the
					// next slice can be queued. With positive slippage, the step quantity is
					// recorded as the previous steps' total and the display state returns to 0, so
					// processOrder schedules the next slice.
					if ((orderTicket.hasLeg(OrderFeature.ICEBERG) || orderTicket.hasLeg(OrderFeature.ADV_ICEBERG)) && update.getStatus() == OrderStatus.FILLED && orderState.getDisplaySize() == 2) {
						orderState.setOrderId(null);
						if (orderTicket.getSlippage() > 0) {
							orderState.setSequence(orderTicket.getStepQuantity());
							orderState.setDisplaySize(0);
							String diag = OrderTextFormatter.describeAdapterType(update);
							log.log(orderTicket.getExchange() + " > new prev steps qty -> " + orderState.getSequence() + "; reason=" + diag);
							log.log(orderTicket.getExchange() + " > new state -> " + orderState.getDisplaySize() + "; reason=" + diag);
							orderBook.addOrderState(orderState);
						}
					}
				}

				// a server session does not forward fills
				if (role == OrderOrigin.SERVER) {
					if (update.getStatus() == OrderStatus.FILLED || update.getStatus() == OrderStatus.PARTIALLY_FILLED) {
						continue;
					}
				}
				// When a state exists, listeners receive the contingency draft instead of the
				// street update, and the server-role fill filter is applied again to the draft's
				// own status.
				if (orderState != null) {
					update = orderState.getOrder();
					if (role == OrderOrigin.SERVER) {
						if (update.getStatus() == OrderStatus.FILLED || update.getStatus() == OrderStatus.PARTIALLY_FILLED) {
							continue;
						}
					}
				}

				dispatchEvent(new OrderEvent(event.getType(), update));
				log.log("OUT <<< " + OrderTextFormatter.describeAdapterType(update));
				continue;
			}
			else if (event.getType() == ServerEventType.FILL_ADDED) {
				OrderRecord update = (OrderRecord) event.getPayload();

				log.log("IN >>> " + OrderTextFormatter.describeDisplayMode(update));

				// A fill is keyed by its account and note, which names the street order.
				OrderKey newOrderUpdate = new OrderKey(update.getAccount(), update.getNote());
				String oid = orderBook.getOrderTag(newOrderUpdate);

				// only substitute the tag when it belongs to a known contingency order
				ContingencyOrderState cs = orderBook.findOrderState(oid);
				// The note is rewritten only when the mapped id resolves to a saved state;
				// otherwise the fill goes out unchanged.
				if (cs != null) {
					update.setNote(oid);
				}
				dispatchEvent(new OrderEvent(event.getType(), update));
				log.log("OUT <<< " + OrderTextFormatter.describeDisplayMode(update));
				
				continue;
			}

			dispatchEvent(event);
		}
	}

	/**
	 * Removes states for the account that belong to the current provider key and whose street
	 * order the backend registry no longer lists.
	 */
	private void removeInvalidOrders(Security security, CVS.r.order.OrderRegistry pending) {

		ObjectListView accountOrders = orderBook.getPositionByAccount(security);

		// An account with no states needs no registry comparison.
		if (accountOrders.size() == 0) {
			return;
		}

		FirmProviderKey cxStatus = new FirmProviderKey(connection.getAccountSettings());
		ObjectList orphanOrders = new ObjectList();

		// collect states of this provider whose street order is no longer reported
		for (ContingencyOrderState position : (Iterable<ContingencyOrderState>) accountOrders ) {
			if (cxStatus.equals(position.getStatus()) && position.getOrderId() != null) {
				if (pending.findByRef(position.getOrderId()) == null) {
					orphanOrders.add(position);
				}
			}
		}

        // Orphans are gathered first and removed afterwards, so the book's view is not changed
        // while it is being iterated.
        for (ContingencyOrderState position : (Iterable<ContingencyOrderState>) orphanOrders) {
			orderBook.removeOrderState(position);
			OrderDraft order = position.getOrder();
			log.log(order.getExchange() + " > REMOVED " + OrderTextFormatter.describeAdapterType(order) + "; reason=validate");
        }
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased and T is inferred at each call site, so a checked exception
		// passes through unchecked. The RuntimeException return type lets callers write throw
		// rethrow(...) so that the compiler sees the path end.
		throw (T) thrown;
	}

}
