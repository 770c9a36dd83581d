/*
 * Maintains the position ledger for a trading session. Fill events are queued and then applied in
 * batches by processNotifications, which sorts them by account scope into removals, additions and
 * updates, passes them to PositionLedgerEngine, and then fires position events and user
 * notifications. For the entire scope without an account, addPositionsWithFlag and updatePositions
 * first narrow the data, and fills that get added are relinked to their known order. Five order
 * entry settings are watched; their last values sit in settingsRegistry, and a real change
 * recomputes position quotes or regroups pit and electronic offsets.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.order.event.OrderEvent;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.OrderRecord;
import CVS.r.order.ScopeKey;
import CVS.r.api.OrderConverter;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.ReportAction;
import CVS.order.ServerEventType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.events.EventSink;
import CVS.events.EventType;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.dom.connection.TradingSession;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PositionsManager {

	/**
	 * Ledger holding the net positions per account key; position queries and changes in this class
	 * go through it.
	 */
	private PositionLedgerEngine positions;
	/**
	 * onNotification fills this queue and processNotifications drains it in one pass, so events
	 * collect here between batch runs.
	 */
	CVS.collections.Queue2 notificationQueue; // Notifications from trading
												// session

	private AccountManagerView session;
	/**
	 * Holds the last applied value of each watched property, so onSettingChanged can ignore a
	 * notification that carries no real change.
	 */
	private CVS.properties.PropertiesMonitor settingsRegistry;
	/**
	 * Repeating timer task bound to this manager; dispose cancels it.
	 */
	private CacheRefreshTask monitorTask;
	private PositionSettingsListener settingsListener;

	public PositionsManager(final AccountManagerView session) {

		this.session = session;
		settingsListener = new PositionSettingsListener(this);
		positions = new PositionLedgerEngine(true, true);

		notificationQueue = new CVS.collections.Queue2();
		monitorTask = new CacheRefreshTask(this);
		// The task keeps running in the shared timer group until dispose cancels it.
		CVS.util.TimerRegistry.getInstance().getGroup("OrdersAndPositionsManager")
				.attachRepeating(monitorTask, 300, 300);

		// register with settings registry
		this.settingsRegistry = new CVS.properties.PropertiesMonitor();
		PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();

		// Property: P/L Offsetting Algorithm
		Property property = settings.getProperty("P/L Engine Offsetting Algorithm");
		// Recording the current value before listening sets the baseline that hasChanged checks
		// later. The same pattern repeats for all five properties, and dispose must remove the
		// listener from exactly these names.
		this.settingsRegistry.update(property);
		property.addChangeListener(this.settingsListener);

		// Property: Mark PL to
		property = settings.getProperty("Mark Profit/Loss to");
		this.settingsRegistry.update(property);
		property.addChangeListener(this.settingsListener);

		// Property: Exclude Settlements
		property = settings.getProperty("Exclude Settlements");
		this.settingsRegistry.update(property);
		property.addChangeListener(this.settingsListener);

		// Property: Allow pit and electronic to offset each other
		property = settings.getProperty("Allow pit and electronic to offset each other");
		this.settingsRegistry.update(property);
		property.addChangeListener(this.settingsListener);

		// Property: Process background position monitors
		property = settings.getProperty("Process background position monitors");
		this.settingsRegistry.update(property);
		property.addChangeListener(this.settingsListener);
	}

	/**
	 * Detaches the listener from the same five properties the constructor registered, then stops
	 * the timer task and releases the engine and the queue. Setting session to null makes
	 * exerciseOption and the off-event-thread refresh paths do nothing afterwards.
	 */
	public void dispose() {
		PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();

		// Property: P/L Offsetting Algorithm
		Property property = settings.getProperty("P/L Engine Offsetting Algorithm");
		property.removeChangeListener(this.settingsListener);

		// Property: Mark PL to
		property = settings.getProperty("Mark Profit/Loss to");
		property.removeChangeListener(this.settingsListener);

		// Property: Exclude Settlements
		property = settings.getProperty("Exclude Settlements");
		property.removeChangeListener(this.settingsListener);

		// Property: Allow pit and electronic to offset each other
		property = settings.getProperty("Allow pit and electronic to offset each other");
		property.removeChangeListener(this.settingsListener);

		// Property: Process background position monitors
		property = settings.getProperty("Process background position monitors");
		property.removeChangeListener(this.settingsListener);

		settingsRegistry.release();
		monitorTask.cancelSafely();
		this.positions.release();
		this.notificationQueue.destroy();
		this.session = null;
	}

	// Gets the position engine.
	public PositionLedgerEngine getPositions() {
		return positions;
	}

	// Add positions to the engine
	public void addPositions(MessageView keyContainer, ObjectListView fills) {
		addPositionsWithFlag(keyContainer, fills, true);
	}

	// Add positions to the engine
	public void addPositionsWithFlag(MessageView keyContainer,
			ObjectListView fills, boolean updateLast) {

		// Null or empty input leaves the engine untouched.
		if(fills == null || fills.size() == 0) {
			return;
		}

		// For the entire scope without an account only entries whose
		// contract passes the cancel-only check are kept
		if (keyContainer instanceof ScopeKey ) {
			ScopeKey scopeKey = (ScopeKey) keyContainer;
			// Only entries whose contract maps to an account passing isCancelOnlyOrder are kept.
			// For example, three fills of which one passes leave a one-element list, and that list
			// replaces fills for the rest of the method.
			if(scopeKey.getScope() == AccountScope.ENTIRE && scopeKey.getAccount() == null)	{
				ObjectList buffer = new ObjectList(fills.size());
				for (OrderEntry orderEntry : (Iterable<OrderEntry>) fills) {
					if(OrderEntryUtilities.isCancelOnlyOrder(session.getAccountsManager().getAccountByKey(orderEntry.getContract()))) {
						// Cancel only position...
						buffer.add(orderEntry);
					}
				}
				fills = buffer.getView();
			}
		}
		positions.addPositions(keyContainer, fills);

		// update fill reference
		for (int i = 0; i < fills.size(); i++) {
			OrderEntry fill = (OrderEntry) fills.get(i);
			updateFillLink(fill);
		}

	}

	// Update positions with the specified quotes.
	private void updatePositions(MessageView keyContainer, ObjectListView quotes) {

		// Uses the same early return and entire-scope filter as addPositionsWithFlag, except that
		// each element is a Pair2 of fill and report action, and a null pair or null key is left
		// out when filtering.
		if (quotes == null || quotes.size() == 0) {
			return;
		}
		// For the entire scope without an account only entries whose
		// contract passes the cancel-only check are kept
		if (keyContainer instanceof ScopeKey ) {
			ScopeKey scopeKey = (ScopeKey) keyContainer;
			if (scopeKey.getScope() == AccountScope.ENTIRE && scopeKey.getAccount() == null){
				ObjectList buffer = new ObjectList(quotes.size());
				for (Pair2 data : (Iterable<Pair2>) quotes) {
					if (data != null && data.getKey() != null){
						if (OrderEntryUtilities.isCancelOnlyOrder(session.getAccountsManager()
								.getAccountByKey(((FilledOrder) data.getKey()).getContract()))) {
							// Cancel only position...
							buffer.add(data);
						}
					}
				}

				quotes = buffer.getView();
			}
		}

		// update quotes
		positions.updateFills(keyContainer, quotes);
	}

	// Removes the specified entries from the positions of the specified key.
	public void replacePositions(MessageView keyContainer, ObjectListView quotes,
			boolean updateLast) {
		// processNotifications relies on this to drop the earlier state of fills before adding
		// them again.
		positions.removePositions(keyContainer, quotes);
	}

	// Removes all positions (fills and opens) associated with the specified
	// account.
	public void offsetPositions(MessageView keyContainer, boolean updateLast) {
		offsetPositionsFor(keyContainer, updateLast, false);
	}

	// Removes the positions of the specified key and, unless executed orders
	// are kept out, removes its fills from all other related keys
	public void offsetPositionsFor(MessageView keyContainer, boolean updateLast,
			boolean removeExecutedOrders) {

		// Fills are copied out of every net position before the key's positions are removed, so
		// the list still holds them after the engine has dropped this key.
		ObjectList fillList = new ObjectList();
		if (!removeExecutedOrders) {
			ObjectListView positionList = getFills(keyContainer);
			if (positionList != null && positionList.size() > 0) {
				for (int i = 0; i < positionList.size(); i++) {
					NetPosition netPosition = (NetPosition) positionList.get(i);
					fillList.addAll(netPosition.getPositionSnapshot());
				}
			}
		}
		// When the engine reports that nothing was removed, linked accounts are left as they are.
		if (positions.removeAccountPositions(keyContainer) == false) {
			return;
		}
		if (!removeExecutedOrders) {
			if (fillList.size() > 0) {
				// Every linked account other than the key itself loses the same fills, so a fill
				// shared with a related account does not stay behind there.
				ObjectListView accounts = session.getAccountsManager().getLinkedAccountsFor(
						keyContainer);
				for (int i = 0; i < accounts.size(); i++) {
					MessageView account = (MessageView) accounts.get(i);
					if (keyContainer.equals(account) == false) {
						replacePositions(account, fillList.getView(),
								updateLast);
					}
				}
			}
		}
	}

	// Removes the positions of all accounts affected by the specified settings
	public void refreshCustomPositions(AccountSettings settings) {
		// Without settings no account can be matched, so nothing is removed.
		if (settings == null) {
			return;
		}
		ObjectList buffer = new ObjectList();
		/* add account with same settings */
		buffer.addAll(session.getAccountsManager().getAccountsOfTypes(settings,
				AccountType.values()));
		/* get all custom accounts */
		ObjectListView customAccounts = session.getAccountsManager().getAccountsOfTypes(
				null, new AccountType[] { AccountType.CUSTOM });
		/* get all custom accounts containing account with same settings */
		if (settings != null && customAccounts != null && customAccounts.size() > 0) {
			// A custom group is added once, at its first member whose settings are equal; custom
			// accounts that are not groups are not inspected.
			for (AccountDescription customAccount : (Iterable<AccountDescription>) customAccounts) {
				if (customAccount instanceof AccountGroup2) {
					for (AccountDescription account : (Iterable<AccountDescription>) (AccountGroup2) customAccount) {
						if (settings.equals(account.getSettings())) {
							buffer.add(customAccount);
							break;
						}
					}
				}
			}
		}
		/* Add this account too */
		if (buffer.indexOfEqual(session.getGroupManager().getEntireBookItem()) < 0) {
			// The entire book item is added unless an equal one is already present, so the loop
			// below always checks it.
			buffer.add(session.getGroupManager().getEntireBookItem());
		}
		/* Removing the account from the position manager */
		for (AccountDescription account : (Iterable<AccountDescription>) buffer) {
			// Positions are dropped for accounts whose settings equal the changed ones, compared
			// null-safely, and for groups without settings of their own. Other collected accounts,
			// such as custom groups with different settings of their own, keep their positions.
			if (SwingUtils2.equalsNullSafe(settings, account.getSettings()) == true) {
				/* This account is an account we have changed */
				positions.removeAccountPositions(account.getDescriptor());
			} else {
				if (account.getSettings() == null && account instanceof AccountGroup2) {
					/* A group without own settings */
					positions.removeAccountPositions(((AccountGroup2)account).getDescriptor());
				}
			}
		}
	}

	// Gets the fills associated with the specified account.
	public ObjectListView getFills(MessageView keyContainer) {
		// Callers in this class treat a null result and an empty result the same way, as no
		// positions.
		return positions.getAccountNetPositions(keyContainer);
	}

	public NetPosition getPosition(MessageView account, Contract contract) {
		return positions.findPosition(account, contract);
	}

	// Gets the quote model of the positions for the specified contract.
	public QuoteModel getPositionSummary(Contract contract) {
		return positions.getQuote(contract);
	}

	public void initialize() {
	}

	// Add the specified notifications
	public void onNotification(AccountSettings settings, OrderEvent event) {

		// check if we have an Fill account
		if (event.getType() == ServerEventType.FILL_ADDED) {
			FilledOrder fill = null;
			if (event.getPayload() instanceof FilledOrder) {
				fill = (FilledOrder) event.getPayload();
			}
			if (event.getPayload() instanceof OrderRecord) {
				fill = OrderConverter.toFilledOrder((OrderRecord) event
						.getPayload());
			}
			{
				// Setting the linked account before the event is queued lets processNotifications
				// use it as the key source and index the fill under getContingencyFill as well.
				if (fill.getContingency() == null) {
					// the linked account the fill names, if any
					fill.setContingency(session.getAccountsManager().findLinkedAccount(fill.getAccount2()));
				}
			}
		}

		// This only queues the event; positions change when processNotifications next drains the
		// queue.
		this.notificationQueue.push(event);
		// The builder comes from a shared pool and goes back after toString, so it must not be
		// touched after recycle.
		StringBuilder traceMessage = CVS.util.StringBuilderPool.borrow();
		traceMessage.append((session.getTradingMode() == TradingMode.PAPER) ? "PaperTrading" : "LiveTrading");
		traceMessage.append("->PositionsManager->injectNotification->");
		traceMessage.append(settings);
		traceMessage.append("->");
		traceMessage.append(event);

		OeLogger.logger.logAtLevel(traceMessage.toString(), (byte) 0);
		CVS.util.StringBuilderPool.recycle(traceMessage);
	}

	/**
	 * Adds the entry to the list of each scope it belongs to: the contingency fill when a
	 * contingency is set, plus each account linked to the entry's contract. A missing list is
	 * created on first use. In update mode an entry equal to the new one is overwritten in place;
	 * otherwise the entry is appended. For example, with [a, b] and a new entry equal to b, update
	 * mode gives [a, new] instead of [a, b, new].
	 */
	private void indexFill(NullSafeHashtable fill, OrderEntry entry, boolean update) {
		if (entry == null) {
			return;
		}
		ObjectList objects = new ObjectList();
		if(entry instanceof FilledOrder){
			FilledOrder leg = (FilledOrder)entry;
			// Lets take a look out if we have a contingency
			if(leg.getContingency() != null){
				objects.add(leg.getContingencyFill());
			}
		}
		ObjectListView tmp = session.getAccountsManager().getLinkedAccountsFor(entry.getContract());
		objects.addAll(tmp);
		for (int i = 0; i < objects.size(); i++) {
			MessageView scope = (MessageView) objects.get(i);
			ObjectList list = (ObjectList) fill.get(scope);
			if (list == null) {
				list = new ObjectList();
				fill.put(scope, list);
			}

			if (update) {
				int index = list.indexOfEqual(entry);
				if (index < 0) {
					list.add(entry);
				} else {
					list.set(entry, index);
				}
			} else {
				list.add(entry);
			}
		}
		objects.release();
	}

	/**
	 * Works like indexFill, but it stores a Pair2 of the fill and its report action and always
	 * appends, so every update of one fill in a batch is kept in arrival order.
	 */
	private void indexFillUpdate(NullSafeHashtable fills, FilledOrder entry, ReportAction flag) {
		if (entry == null) {
			return;
		}
		ObjectList objects = new ObjectList();
		// Lets take a look out if we have a contingency
		if(entry.getContingency() != null){
			objects.add(entry.getContingencyFill());
		}
		ObjectListView tmp = session.getAccountsManager().getLinkedAccountsFor(entry.getContract());
		objects.addAll(tmp);
		for (int i = 0; i < objects.size(); i++) {
			MessageView scope = (MessageView)objects.get(i);
			ObjectList list = (ObjectList) fills.get(scope);
			if (list == null) {
				list = new ObjectList();
				fills.put(scope, list);
			}
			list.add(new Pair2(entry, flag));
		}
		objects.release();
	}

	// Process queued notifications
	final void processNotifications() {
		// Drains the queue in three phases: sort each event into per-scope tables, apply the
		// tables to the engine, then fire events and notifications for the events in queue order.
		// It expects session to be set, and dispose clears it.
		StringBuilder traceMessage = CVS.util.StringBuilderPool.borrow();
		traceMessage.append((session.getTradingMode() == TradingMode.PAPER) ? "PaperTrading"
				: "LiveTrading");
		traceMessage.append("->PositionsManager->processNotifications (" + notificationQueue.size() + ")");
		OeLogger.logger.logAtLevel(traceMessage.toString(), (byte) 0);

		CVS.util.StringBuilderPool.recycle(traceMessage);
		
		long count = 0;
		// Each table maps a scope to a list: _removed holds fills whose earlier state is dropped,
		// _fills holds fills to add, and _updated holds pairs of fill and action.
		NullSafeHashtable _removed = new NullSafeHashtable();
		NullSafeHashtable _fills = new NullSafeHashtable();
		NullSafeHashtable _updated = new NullSafeHashtable();
		// Order IDs already added in this batch; the set is created only when a FILL_ADDED event
		// arrives.
		java.util.Set<String> fillIdCache = null;
		// Keeps every popped event so the dispatch phase can replay them after the engine has
		// changed.
		ObjectList list = new ObjectList();

		// Process via queued notifications
		while (notificationQueue.size() > 0 && count < Long.MAX_VALUE) {
			count++;
			OrderEvent event = (OrderEvent) notificationQueue.pop();
			list.add(event);
			FilledOrder fill = null;
			AccountDescription keySource = null;
			// Added...
			if (event.getType() == ServerEventType.FILL_ADDED) {
				fill = null;
				if (event.getPayload() instanceof FilledOrder) {
					fill = (FilledOrder) event.getPayload();
				}
				if (event.getPayload() instanceof OrderRecord) {
					fill = OrderConverter.toFilledOrder((OrderRecord) event
							.getPayload());
				}
				// A contingency account, when set, takes the place of the fill's own account as
				// key source.
				keySource = (fill.getContingency() != null) ? fill
						.getContingency() : fill.getAccount();

				// Remove the previous state of the fill
				indexFill(_removed, fill, false);
				
				// A fill seen earlier in this batch replaces its previous entry
				{
					// Each added fill also goes into _removed, so applying removals before
					// additions replaces any state the engine already holds for it. An order ID
					// already seen in this batch switches to update mode, where an entry equal to
					// the new one is overwritten instead of appended again.
					if (fillIdCache == null) {
						fillIdCache = new HashSet<String>();
					}
					if (fillIdCache.contains(fill.getOrderId())) {
						indexFill(_fills, fill, true);
					} else {
						indexFill(_fills, fill, false);
						fillIdCache.add(fill.getOrderId());
					}
				}

				// update fill reference
				updateFillLink(fill);
			} else
			// Changed...
			if (event.getType() == ServerEventType.FILL_UPDATED) {
				fill = null;
				if (event.getPayload() instanceof FilledOrder) {
					fill = (FilledOrder) event.getPayload();
				}
				if (event.getPayload() instanceof OrderRecord) {
					fill = OrderConverter.toFilledOrder((OrderRecord) event
							.getPayload());
				}
				keySource = (fill.getContingency() != null) ? fill
						.getContingency() : fill.getAccount();
				// Updates are never merged; each event adds its own pair to every scope.
				indexFillUpdate(_updated, fill,
						ReportAction.fromEvent(event));
			} else
			// Removed...
			if (event.getType() == ServerEventType.FILL_REMOVED) {
				fill = null;
				if (event.getPayload() instanceof FilledOrder) {
					fill = (FilledOrder) event.getPayload();
				}
				if (event.getPayload() instanceof OrderRecord) {
					fill = OrderConverter.toFilledOrder((OrderRecord) event
							.getPayload());
				}
				keySource = (fill.getContingency() != null) ? fill
						.getContingency() : fill.getAccount();
				// A removal drops the fill's earlier state. It also takes back fills with the same
				// order ID queued for addition earlier in this batch, but only from the list under
				// the key source's descriptor; lists under other scopes keep them.
				indexFill(_removed, fill, false);

				if (keySource != null) {
					ObjectList fillCache = (ObjectList) _fills.get(keySource
							.getDescriptor());
					if (fillCache != null) {
						// Walking backwards keeps the indexes of elements not yet visited valid
						// while removing.
						for (int i = fillCache.size() - 1; i >= 0; i--) {
							OrderEntry fillOrder = (OrderEntry) fillCache
									.get(i);
							if (fill.getOrderId()
									.equals(fillOrder.getOrderId())) {
								fillCache.removeIdentity(fillOrder);
							}
						}
					}
				}
			}
		}

		// Only the ID set is cleared here; the three tables are local and are dropped after this
		// call.
		if (fillIdCache != null) {
			fillIdCache.clear();
		}

		// Remove items
		Set<?> entries = _removed.entrySet();
		// For all scopes, removals run before additions and additions before updates. Swapping the
		// first two would delete fills just added in this batch, since those fills are also in
		// _removed.
		for (Object element : entries) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
			ObjectList objects = (ObjectList) entry.getValue();
			replacePositions((MessageView) entry.getKey(), objects.getView(),
					false);
		}

		// Add items
		entries = _fills.entrySet();
		for (Object element : entries) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
			ObjectList objects = (ObjectList) entry.getValue();
			addPositionsWithFlag((MessageView) entry.getKey(), objects.getView(),
					false);
		}

		entries = _updated.entrySet();
		for (Object element : entries) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
			ObjectList objects = (ObjectList) entry.getValue();
			updatePositions((MessageView) entry.getKey(), objects.getView());
		}

		// Now process the notification by firing events
		EventSink dispatcher = session.getEventSink();
		// Positions are already applied at this point. A throwable while firing is reported and
		// stops dispatch for the remaining events, without undoing the engine changes.
		try {
			// Add
			// --------------
			for (OrderEvent event : (Iterable<OrderEvent>) list) {
				FilledOrder fill = null;
				AccountDescription keySource = null;
				if (event.getType() == ServerEventType.FILL_ADDED) {
					fill = null;
					if (event.getPayload() instanceof FilledOrder) {
						fill = (FilledOrder) event.getPayload();
					}
					if (event.getPayload() instanceof OrderRecord) {
						fill = OrderConverter
								.toFilledOrder((OrderRecord) event.getPayload());
					}
					// Events are fired for the fill's own account, not for the contingency used as
					// key during indexing.
					keySource = fill.getAccount();
					dispatcher.firePositionsAdded(keySource, fill, session
							.getTradingMode());
				}
				if (event.getType() == ServerEventType.FILL_UPDATED) {
					fill = null;
					if (event.getPayload() instanceof FilledOrder) {
						fill = (FilledOrder) event.getPayload();
					}
					if (event.getPayload() instanceof OrderRecord) {
						fill = OrderConverter
								.toFilledOrder((OrderRecord) event.getPayload());
					}
					keySource = fill.getAccount();
					dispatcher.fireFillUpdated(keySource, fill, ReportAction
							.fromEvent(event), session.getTradingMode());
				}
				if (event.getType() == ServerEventType.FILL_REMOVED) {
					fill = null;
					if (event.getPayload() instanceof FilledOrder) {
						fill = (FilledOrder) event.getPayload();
					}
					if (event.getPayload() instanceof OrderRecord) {
						fill = OrderConverter
								.toFilledOrder((OrderRecord) event.getPayload());
					}
					keySource = fill.getAccount();
					dispatcher.firePositionsRemoved(keySource, fill, session
							.getTradingMode());
				}
				// The payload is converted again for the notification filter, whatever the event
				// type.
				fill = null;
				int ticketNotification = 0;
				if (event.getPayload() instanceof FilledOrder) {
					fill = (FilledOrder) event.getPayload();
				}
				if (event.getPayload() instanceof OrderRecord) {
					fill = OrderConverter
							.toFilledOrder((OrderRecord) event.getPayload());
				}
				FeedSource source = fill.getContract().getAccount();
				// The counter becomes 1 only for the two listed feed sources; fills from any other
				// source are notified without conditions.
				ticketNotification += ((source == FeedSource.CQG) || (source == FeedSource.RTH)) ? 1
						: 0;
				// CQG/RTH fills are filtered by the differential spread setting
				if (ticketNotification != 0) {
					// With showDifferentialSpreadFills on, locked fills are held back; with it
					// off, electronic fills are held back. For example, setting on and a fill that
					// is electronic and locked: the first clause holds and the second fails, so
					// there is no notification. Setting off and a non-electronic locked fill: both
					// clauses hold, so it is notified.
					if ((fill == null || !fill.isElectronic() || OrderEntrySettings
							.getInstance().showDifferentialSpreadFills() == true)
							&& (fill == null
									|| !fill.getLocked()
									|| OrderEntrySettings
											.getInstance()
											.showDifferentialSpreadFills() == false)) {

						OrderEntryNotificator.getInstance()
								.handleOrderEvent(event, session.getTradingMode());
					}
				} else {
					OrderEntryNotificator.getInstance().handleOrderEvent(event,
							session.getTradingMode());
				}
			}
			// The event list is released only when dispatch finishes without a throwable.
			list
					.release();
		} catch (Throwable ex) {
			CVS.util.ErrorReporter
					.report(
							ex,
							this.getClass(),
							"PositionsManager.processNotifications() -> notify OENotificator");
		}
	}

	/*
	 * Appends positions for each entry in the collection to the
	 * report text
	 */
	public void appendReport(StringBuffer report, AccountDescription account) {
		// A null account gives a null key, which is passed to the engine as it is.
		MessageView keyContainer = (account == null) ? null : account
				.getDescriptor();
		// Get the fills for this account
		ObjectListView positions = getFills(keyContainer);
		if (positions == null || positions.size() == 0) {
			return;
		}
		ObjectListView snapshots;
		// Two passes go over the same net positions: the first writes only FILL entries and the
		// second only OPEN entries, and each block ends with a blank line. Entries of any other
		// kind appear in neither block.
		report.append("----------------[Fills]----------------\n\n");
		for (int i = 0; i < positions.size(); i++) {
			NetPosition netPosition = (NetPosition) positions.get(i);
			snapshots = netPosition.getPositionSnapshot();
			// The loop holds the lock of the snapshot's backing list, so writers that lock the
			// same list cannot change it mid-loop.
			synchronized (snapshots.getList()) {
				for (int j = 0; j < snapshots.size(); j++) {
					OrderEntry orderEntry = (OrderEntry) snapshots.get(j);
					if (orderEntry.getOrderKind() == OrderKind.FILL) {
						report.append(orderEntry).append("\n");
					}

				}
			}
		}

		report.append("\n");
		report.append("--------------[Positions]--------------\n\n");
		for (int i = 0; i < positions.size(); i++) {
			NetPosition netPosition = (NetPosition) positions.get(i);
			snapshots = netPosition.getPositionSnapshot();
			synchronized (snapshots.getList()) {
				for (int j = 0; j < snapshots.size(); j++) {
					OrderEntry orderEntry = (OrderEntry) snapshots.get(j);
					if (orderEntry.getOrderKind() == OrderKind.OPEN) {
						report.append(orderEntry).append("\n");
					}

				}
			}
		}
		report.append("\n");
	}

	public void exerciseOption(OrderEntry entry, Vector fromMonths) {

		// Reading session once into a local keeps a concurrent dispose from nulling it between the
		// check and its uses.
		AccountManagerView session = this.session;
		if(session == null) {
			return;
		}

		try {
			String message = CVS.i18n.Messages.getMessage("OrderEntry", "Exercise Option");
			String question = CVS.i18n.Messages.getMessage("OrderEntry",
					"Are you sure you want to exercise the option?");

			// Ask the user to confirm the exercise
			ConfirmationDialog dialog = new ConfirmationDialog(question, true,
					"Yes", "No", null, null, CVS.IconLoader.loadIcon("Close Modern Large"));
			dialog.showPopupTitled(CVS.CVSApplication.getInstance().getActiveWindow2(),
					message, true);

			// Stop unless confirmed
			if (!dialog.wasConfirmed()) {
				// Any answer other than a confirmation ends the method without sending a request.
				return;
			}

			TradingSession tradingSession = session
					.getSession(entry.getContract());

			// Send request
			boolean connected = false;
			try {
				// The exercise request goes through the trading session of the entry's contract,
				// along with the given months. A SessionException shows a communication error and
				// returns before any success message.
				tradingSession.populateChart(entry, fromMonths);
				connected = true;
			} catch (SessionException e) {
				CVS.orderentry.OrderEntryNotificator.getInstance()
						.showCommunicationError(e, entry.getAccount(),
								"exercise option");
				e.printStackTrace();
				return;
			}

			// Show notifications
			if (connected) {

				String messageSubmitted = CVS.i18n.Messages.getMessage(
						"OrderEntry", "Option has been exercised");
				CVS.orderentry.OrderEntryNotificator.getInstance().showInfo(
						message, messageSubmitted);
				OrderEntryController controller = OrderEntryController
						.getInstance();
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				// Refresh the account
				AccountDescription current = controller.getCurrentAccountState();
				// After success the current account's settings are refreshed, if there is a
				// current account.
				if (current != null) {
					api.refreshAccount(current.getSettings());
				}
			}

		} catch (Throwable e) {
			// Any other throwable, including one from the dialog, is reported and swallowed.
			CVS.util.ErrorReporter.report(e, this.getClass());
			return;
		}
	}

	/*
	 * Sums the signed order quantities (buy positive, sell negative) per
	 * contract
	 */
	public static HashMap calculateNetQuantities(ObjectListView list) {

		// Sums signed quantities per key returned by getPrice. For example, BUY 5, SELL 2 and BUY
		// 1 under one key give 4. An entry that throws is printed and skipped, and the running
		// total stays as it was.
		HashMap contractQuantities = new HashMap();

		for (OrderEntry orderEntry : (Iterable<OrderEntry>) list) {
			try {
				Contract contract = orderEntry.getPrice();
				if (contractQuantities.containsKey(contract)) {
					int count = (Integer) contractQuantities.get(contract);
					int total = 0;
					if (orderEntry.getSide().equals(Side.BUY)) {
						total = count + orderEntry.getOrderQuantity();
					} else if (orderEntry.getSide().equals(Side.SELL)) {
						total = count - orderEntry.getOrderQuantity();
					}
					contractQuantities.put(contract, total);

				} else {
					int total = 0;
					if (orderEntry.getSide().equals(Side.BUY)) {
						total = orderEntry.getOrderQuantity();
					} else if (orderEntry.getSide().equals(Side.SELL)) {
						total = 0 - orderEntry.getOrderQuantity();
					}
					contractQuantities.put(contract, total);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return contractQuantities;
	}

	// Re-link order to known order
	private void updateFillLink(OrderEntry entry) {
		// update fill reference
		entry
				.setOrderRef(session.getOrderDirectory()
						.findOrderRef(entry.getDescription()));
	}

	/*
	 * Property changed event notification
	 */
	void onSettingChanged(Property property) {
		// Work happens only for the three quote-related names and the pit/electronic name, and
		// only when settingsRegistry reports a value different from the last one recorded. The
		// registry is updated before the refresh, so a repeated notification with the same value
		// does nothing. Any throwable is reported.
		try {
			String name = property.getName();
			if (name.equals("P/L Engine Offsetting Algorithm") ||
					name.equals("Mark Profit/Loss to") ||
					name.equals("Exclude Settlements")) {
				if (this.settingsRegistry.hasChanged(property) == true) {
					this.settingsRegistry.update(property);
					// A setting that require recalculation of position quotes
					this.refreshPositions();
				}
			}
			else if (name.equals("Process background position monitors")) {
				// No action for this setting
			}
			else if (name.equals("Allow pit and electronic to offset each other")) {
				// Need to regroup our collection
				if (this.settingsRegistry.hasChanged(property) == true) {
					this.settingsRegistry.update(property);
					// A setting that require recalculation of position quotes
					this.refreshPitOffsets();
				}
			}
		} catch (Throwable exception) {
			CVS.util.ErrorReporter.report(exception, this.getClass(),
					"Positions Manager - property changed event");
		}
	}

	/*
	 * Force a quote refresh
	 */
	final void refreshPositions() {
		// On the event thread the refresh is handed over as a task
		if (CVS.util.SwingUtils.isOnEventThread() == true) {
			// The task's execute calls this method again when the default context runs it.
			ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new PositionsRefreshTask(this));
		} else {
			AccountManagerView session = this.session;
			if (session != null) {
				session.getEventSink().fireActionStarted(EventType.POSITIONS_UPDATED, null);
				try {
					// A throwable from forceUpdate is reported inside the try, so the ended event
					// still follows the started one.
					this.positions.forceUpdate();
				} catch (Throwable throwable) {
					CVS.util.ErrorReporter.report(throwable, this.getClass(),
							"Positions Manager - offsettings algorithm changed");
				}
				session.getEventSink().fireActionEnded(EventType.POSITIONS_UPDATED, null);
			}
		}
	}

	/*
	 * Force a pit/electronic offset recalculation
	 */
	final void refreshPitOffsets() {
		// On the event thread the recalculation is handed over as a task
		if (CVS.util.SwingUtils.isOnEventThread() == true) {
			// Same hand-off as refreshPositions, but with a CacheClearTask, and off the event
			// thread regroupByComposite replaces forceUpdate.
			ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new CacheClearTask(this));
		} else {
			AccountManagerView session = this.session;
			if (session != null) {
				session.getEventSink().fireActionStarted(EventType.POSITIONS_UPDATED, null);
				try {
					this.positions.regroupByComposite();
				} catch (Throwable throwable) {
					CVS.util.ErrorReporter.report(throwable, this.getClass(),
							"Positions Manager - pit offset electronic changed");
				}
				session.getEventSink().fireActionEnded(EventType.POSITIONS_UPDATED, null);
			}
		}
	}
}
