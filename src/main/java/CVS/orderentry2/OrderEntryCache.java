/*
 * Keeps a table of OrderCache entries per account and fills it on demand from trading sessions,
 * then publishes the loaded orders, positions and status through the context's dispatcher,
 * positions manager and status manager. The public fetch entry points turn their options into
 * Account flag bits and go through fetchAccountInfo. That method asks shouldQueryServer only to
 * decide whether to fire LOADING_DATA events around the call, and then runs fetchAccountInfoSafe.
 * fetchAccountInfoSafe holds a per-account KeyedSemaphore key around fetchAccountData, which
 * chooses among the cached entry, a single session, an entire-book merge over connected logins, a
 * group merge, or a firm-qualified search across logins. Placeholder entries are stored locked and
 * count as not cached until a fetch replaces them. The two update handlers add incoming data only
 * to entries that already exist, under the same per-account key.
 */
package CVS.orderentry2;

import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.events.EventType;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.TradingSession;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.api.ControlState;
import CVS.r.api.SessionException;
import CVS.order.event.ProgressListener;
import CVS.order.event.ProgressTracker;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.ConnectionState;
import CVS.order.text.OrderEntryUtilities;
import CVS.connection.EventsThreadException;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.KeyedSemaphore;
import CVS.util.SwingUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Bound for life to one Account context, which supplies sessions, managers, the dispatcher,
 * tradingMode and the shared progress listener used throughout.
 */
public class OrderEntryCache implements AccountCacheAccess {

	/**
	 * Non-null owner set once in the constructor; every session lookup, manager call and event in
	 * this class goes through it.
	 */
	final Account context;

	/**
	 * Normally maps AccountDescription keys to OrderCache values, but applyUpdate keys it by
	 * update.count() and fetchAccountWithoutLoading by the loaded entry's count(). A locked value
	 * is a placeholder that isCached treats as absent.
	 */
	protected NullSafeHashtable entries;
	/**
	 * When false, fetchAccountData and checkServerQuery stop before any session call, so only
	 * unlocked entries already in the table are still returned.
	 */
	protected boolean enabled;
	/**
	 * Set by dispose; once true, every public method except enable and disable returns its empty
	 * value without touching entries.
	 */
	protected boolean released;
	/**
	 * Each account key is acquired before a fetch, a server-query check or an update handler
	 * touches that account's entry, and released afterwards.
	 */
	private KeyedSemaphore keyedLock;

	/**
	 * Throws NullPointerException for a null context and starts in the enabled state.
	 */
	public OrderEntryCache(Account context) {
		Objects.requireNonNull(context);
		this.context = context;
		entries = new NullSafeHashtable();
		keyedLock = new KeyedSemaphore();
		enable();
	}

	/**
	 * A second call returns at once. clear() has to run before released is set, because clear
	 * itself does nothing once released is true.
	 */
	public void dispose() {
		if (released)
			return ;
		clear();
		keyedLock.release();
		released = true;
	}
	/**
	 * Only gates fetching: entries already held stay readable through isCached and through the
	 * cached-return path of fetchAccountData.
	 */
	public void disable() {
		enabled = false;
	}
	public void enable() {
		enabled = true;
	}

	@Override
	public boolean isCached(AccountDescription acct) {
		if (released)
			return false;
		OrderCache cacheEntry = (OrderCache) entries.get(acct);
		return (cacheEntry != null && !cacheEntry.isLocked());
	}
	@Override
	public void load(AccountDescription acct) {
		if (released)
			return ;
		if (isCached(acct))
			return;
		fetchAccount(acct, false, false);
	}

	/**
	 * Returns true only when the table actually held an entry for acct.
	 */
	public boolean removeAccount(AccountDescription acct) {
		if (released)
			return false;
		return (entries.remove(acct) != null);
	}

	public void clear() {
		if (released)
			return ;
		entries.clear();
	}

	/**
	 * Removes the entry first so the fetch cannot return the old cached value, then notifies
	 * listeners and the positions manager. Contingent order infos are handed to handleControl with
	 * RETAKE instead of being fetched. Passing REFRESH | FULL_FETCH makes the sessions use
	 * refreshOrderCache.
	 */
	public void refreshAccount(AccountDescription acct) {
		if (released)
			return ;
		entries.remove(acct);
		context.dispatcher.fireAccountStatusUpdated(acct, context.tradingMode);
		context.positionsManager.offsetPositionsFor(acct.getDescriptor(), false, true);
		if (acct instanceof ContingentOrderInfo) {
			context.handleControl(ControlState.RETAKE, (ContingentOrderInfo)acct, null);
			return;
		}
		fetchAccountInfo(acct, context.progressListener, Account.REFRESH | Account.FULL_FETCH);
	}

	/**
	 * Same sequence as refreshAccount, but fetchAccount(acct, false, true) sets only REFRESH.
	 * Without FULL_FETCH the session is asked through getOrderCache.
	 */
	public void reloadAccount(AccountDescription acct) {
		if (released)
			return ;
		entries.remove(acct);
		context.dispatcher.fireAccountStatusUpdated(acct, context.tradingMode);
		context.positionsManager.offsetPositionsFor(acct.getDescriptor(), false, true);
		if (acct instanceof ContingentOrderInfo) {
			context.handleControl(ControlState.RETAKE, (ContingentOrderInfo)acct, null);
			return;
		}
		fetchAccount(acct, false, true);
	}

	@SuppressWarnings("unchecked")
	public void refreshFromAdapterCache () {
		if (released)
			return ;

		List allAccounts = snapshotAllAccounts();

		if (allAccounts != null && allAccounts.size() > 0) {
			context.dispatcher.fireActionStarted(EventType.RELOAD_CACHED_ACCOUNTS, context.actionKey);
			for (AccountDescription acct : (List<AccountDescription>)allAccounts) {
				// The id suffix is added only for a non-null account; a null one is still logged
				// and passed on.
				String accountInfo = "";
				if (acct != null)
					accountInfo = " (" + acct.getId() + ") ";
				EventReporter.report("RefreshFromAdapterCache account: " + acct + accountInfo + " [" + context.actionKey + "]", getClass());
				refreshAccount(acct);
			}
			context.dispatcher.fireActionEnded(EventType.RELOAD_CACHED_ACCOUNTS, context.actionKey);
		}
	}

	/**
	 * A null login filter keeps accounts from every login.
	 */
	private List snapshotAllAccounts () {
		return snapshotAccounts(null);
	}

	@SuppressWarnings("unchecked")
	private List snapshotAccounts (AccountSettings loginInstance) {
		if (released)
			return null;
		
		try {
			Set snapshot = null;
			List allAccounts = null;
			
			// The size test is made outside the lock; an empty table returns null rather than an
			// empty list.
			if (entries != null && entries.size() > 0) {
				synchronized (entries) {
					snapshot = new HashSet (entries.entrySet());
					allAccounts = new ArrayList (entries.keySet());
				}
			}

			if (snapshot == null || allAccounts == null)
				return null;

			for (Map.Entry entry : (Set<Map.Entry>)snapshot) {
				if (entry == null || entry.getKey() == null || entry.getValue() == null)
					continue;

				// Locked placeholders from applyUpdate or getOrCreateEntry are not refreshed.
				if (((OrderCache)entry.getValue()).isLocked())
					allAccounts.remove(entry.getKey());

				if (loginInstance != null && ((AccountDescription)entry.getKey()).getSettings() != null && !loginInstance.equals(((AccountDescription)entry.getKey()).getSettings()))
					allAccounts.remove(entry.getKey());

				if (entry.getKey() instanceof AccountGroup2) {
					AccountGroup2 group = (AccountGroup2)entry.getKey();
					
					// With no filter, every member of a restricted group is dropped and only the
					// group key remains. With a filter, members of other logins are dropped, and
					// the group is dropped when none of its members belong to loginInstance.
					// Example: members A on login L and B on login M with filter L keeps A and the
					// group, and drops B.
					if (group.isRestricted()) {
						ObjectListView accountList = group.getAccountList();

						if (accountList != null && accountList.size() > 0) {
							boolean loginInstanceFound = false;
							for (AccountDescription acct : (Iterable<AccountDescription>)accountList) {
								if (loginInstance == null)
									allAccounts.remove(acct);
								else if (loginInstance.equals(acct.getSettings()))
									loginInstanceFound = true;
								else if (!loginInstance.equals(acct.getSettings()))
									allAccounts.remove(acct);
							}
							
							if (loginInstance != null && !loginInstanceFound)
								allAccounts.remove(group);
						}
					}
					else {
						// A settings-less entire-book group stands for all logins, so other
						// entire-book accounts are removed unless they are risk accounts; the
						// equals test keeps the group itself.
						if (group.getAccountType() == AccountType.ENTIRE_BOOK && group.getSettings() == null) {
							for (AccountDescription acct : (Iterable<AccountDescription>)context.accountsManager.getAccountsOfTypes(null, new AccountType[] { AccountType.ENTIRE_BOOK }))
								if (!group.equals(acct) && !acct.isRisk())
									allAccounts.remove(acct);
						}
					}
				}
			}

			if (snapshot != null)
				snapshot.clear();

			return allAccounts;
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "Exception getting the list of account to refreshFromAdapterCache");
		}

		return null;
	}

	@Override
	public void applyUpdate(AccountStatusCache update) {
		if (released)
			return ;
		OrderCache acct = (OrderCache) entries.get(update.count());
		if (acct==null) {
			acct = new OrderCache(update.count());
			entries.put(update.count(), acct);
			acct.setLocked(true);
		}
		acct.setAccountStatus(update);
	}

	@Override
	public AccountStatusCache getAccountData(AccountDescription acct) {
		if (released)
			return null;
		if (acct==null)
			return null;
		OrderCache cachedEntry = null;
		try {
			cachedEntry = fetchAccountInfoSafe(acct, context.progressListener, Account.REFRESH | Account.CACHE_ONLY);
			return (cachedEntry != null) ? cachedEntry.getAccountStatus() : null;
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass());
		}
		return null;
	}

	@Override
	public OrderCache fetchAccount(AccountDescription acct, boolean create,
			boolean refresh) {
		if (released)
			return null;
		int flags = 0;
		flags |= (create ? Account.CREATE:0);
		flags |= (refresh ? Account.REFRESH : 0);
		return fetchAccountInfo(acct, context.progressListener, flags);
	}

	/**
	 * A contingent order info always gets an entry. A new entry is stored locked, so isCached
	 * stays false until updateAccountState stores a fetched one.
	 */
	private OrderCache getOrCreateEntry(AccountDescription account, boolean create) {
		if (released)
			return null;

		OrderCache entry = (OrderCache)entries.get(account);

		if (account instanceof ContingentOrderInfo)
			create = true;
		
		if (create && entry == null) {
			entry = new OrderCache(account);
			entry.setLocked(true);
			entries.put(account, entry);
		}
		return entry;
	}

	/**
	 * Both branches call fetchAccountInfoSafe with the same arguments. shouldQueryServer only
	 * decides whether the call is wrapped in LOADING_DATA start and end events, and each failure
	 * is reported and gives null.
	 */
	public OrderCache fetchAccountInfo(AccountDescription account, ProgressListener listener, int flags) {
		if (released)
			return null;

		OrderCache result = null;
		boolean shouldQueryServer = shouldQueryServer(account, listener, flags);

		if (shouldQueryServer) {
			context.dispatcher.fireActionStarted(EventType.LOADING_DATA, account);
			
			try {
				result = fetchAccountInfoSafe(account, listener, flags);
			}
			catch (Throwable t) {
				ErrorReporter.report (t, getClass());
			}
			
			context.dispatcher.fireActionEnded(EventType.LOADING_DATA, account);
		}
		else {
			try {
				result = fetchAccountInfoSafe(account, listener, flags);
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass());
			}
		}

		return result;
	}

	/**
	 * Builds one combined entry for an entire-book account without its own session by visiting
	 * every connected login's first account. Each login's data is stored and published through
	 * updateAccountState, then merged. A failing login is shown to the user and the loop
	 * continues, so a partial book can result. The combined entry is stored afterwards by
	 * fetchAccountData.
	 */
	private OrderCache fetchEntireBook (AccountDescription account, ProgressListener listener, int flags) {
		if (released)
			return null;
		OrderCache result = null;
		
		try {
			boolean cacheOnly = ((flags & Account.CACHE_ONLY) > 0);
			boolean create = ((flags & Account.CREATE) > 0);
			boolean useCache = ((flags & Account.USE_CACHE) > 0);
			boolean fullFetch = ((flags & Account.FULL_FETCH) > 0);

			OrderCache bookEntry = new OrderCache(account);
			ObjectListView logins = context.getSettingsList();
			ProgressTracker tracker = new ProgressTracker(logins.size(), listener);
			
			for (AccountSettings loginInstance : (Iterable<AccountSettings>)logins) {
				try {
					TradingSession session = context.getSession(loginInstance);
					ConnectionState state = (session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED);
					
					// The session is looked up again after the state check and tested for null
					// before use.
					if (state != ConnectionState.CONNECTED)
						continue;

					session = context.getSession(loginInstance);
					if (session == null)
						continue;

					// Fixed at true, so a cache-only placeholder gets a null status, and logins
					// other than entire-book PositionLegs are asked with a null descriptor.
					boolean isNetUser = true;
					AccountDescription acct = context.accountsManager.getFirstAccount(loginInstance);
					if (acct==null)
						continue;
					// With CREATE or USE_CACHE, an existing entry for the login's first account is
					// reused. Otherwise dataEntry starts null and is either loaded or, under
					// CACHE_ONLY, built as a locked placeholder.
					boolean bAllowCreate = create;
					if (useCache)
						bAllowCreate = true;
					OrderCache dataEntry = bAllowCreate ? (OrderCache)entries.get(acct) : null;
					MessageView acctDescr = acct.getDescriptor();
					if (dataEntry==null) {
						if (cacheOnly) {
							dataEntry = new OrderCache(acct);
							dataEntry.setLocked(true);
							dataEntry.setAccountStatus(isNetUser ?  null : session.getAccountStatus(acctDescr));
						}
						else {
							// An entire-book PositionLeg is asked by its own descriptor rather
							// than null.
							if (acct instanceof PositionLeg && acct.getAccountType()==AccountType.ENTIRE_BOOK) {
								if (fullFetch)
									dataEntry = session.refreshOrderCache(acct.getDescriptor(), tracker);
								else
									dataEntry = session.getOrderCache(acct.getDescriptor(), tracker);
							}
							else {
								if (fullFetch)
									dataEntry = isNetUser ?  session.refreshOrderCache(null, tracker) : session.refreshOrderCache(acctDescr, tracker);
								else
									dataEntry = isNetUser ? session.getOrderCache((MessageView)null, tracker) : session.getOrderCache(acctDescr, tracker);
							}
						}
					}
					// Stores and publishes the per-login entry before merging, so each login's
					// first account is also cached on its own.
					updateAccountState(acct, dataEntry, flags);
					bookEntry.mergeFrom(dataEntry);
				}
				catch (SessionException se) {
					OrderEntryNotificator.getInstance().showException(se);
				}
				catch (Throwable t) {
					ErrorReporter.report (t, getClass());
					OrderEntryNotificator.getInstance().showError(Messages.getMessage("OrderEntry", "id_internal_error_while_processing_orders_positions_fills"));
				}
			}
			tracker.finish();
			result = bookEntry;
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "OE - fetch the entire book for all the logins");
		}

		return result;
	}

	/**
	 * Searches connected logins for an account with no session of its own, optionally narrowed to
	 * one firm. Exactly one non-empty match is stored under its own count(), made the controller's
	 * account and published. Zero or several matches post an error message and return null.
	 */
	private OrderCache fetchAccountWithoutLoading (AccountDescription account, ProgressListener listener, int flags) {
		if (released)
			return null;
		OrderCache result = null;
		
		try {
			boolean fullFetch = ((flags & Account.FULL_FETCH) > 0);
			OrderCache orderEntry = new OrderCache(account);
			ObjectListView logins = context.getSettingsList();
			ProgressTracker tracker = new ProgressTracker(logins.size(), listener);
			TradingSession session = null;
			ObjectList orderEntryOut = new ObjectList();

			// an id of the form "account@firm" restricts the lookup to logins of that firm
			String description = account.getId();
			String firm = "";
			// Example: id "acct1@firmA" sets firm to "firmA" and rewrites the account's id to
			// "acct1". The rewritten id stays on the account after this method.
			if (description.contains("@")) {
				String[] footers = description.split("@");
				firm = footers[1];
				account.setId(footers[0]);
			}

			for (AccountSettings loginInstance : (Iterable<AccountSettings>)logins) {
				ObjectList cacheListOut = new ObjectList();
				session = context.getSession(loginInstance);
				ConnectionState state = (session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED);

				if (state != ConnectionState.CONNECTED)
					continue;

				if (!loginInstance.isLoadingEnabled(AccountSettings.disableAccountsLoadingKey))
					continue;

				try {
					session = context.getSession(loginInstance);
					if (session == null)
						continue;

					// An empty firm matches every login; otherwise the login's firmKey value must
					// equal it exactly.
					if (loginInstance.getValue(AccountSettings.firmKey).equals(firm) || firm.equals("")) {
						OrderCache dataEntry = (OrderCache) entries.get(account);
						
						if (dataEntry == null) {
							MessageView acctDescr = account.getDescriptor();
	
							if (fullFetch)
								dataEntry = session.refreshOrderCache(acctDescr, null);
							else
								dataEntry = session.getOrderCache(acctDescr, null);
	
							// Only a non-empty result counts as a match, and its count() is
							// registered with the accounts manager for this login.
							if (dataEntry != null && !dataEntry.isEmpty()) {
								orderEntryOut.add(dataEntry);
								cacheListOut.add(dataEntry.count());
								context.accountsManager.addAccounts(loginInstance, cacheListOut.getView());
							}
						}
						else {
							if (!dataEntry.isEmpty()) {
								orderEntryOut.add(dataEntry);
								cacheListOut.add(dataEntry.count());
								// A stored entry is registered only when the accounts manager does
								// not already list its count().
								if (!context.accountsManager.isAvailable(dataEntry.count()))
									context.accountsManager.addAccounts(loginInstance, cacheListOut.getView());
							}
						}
					}
				}
				catch (SessionException se) {
					OrderEntryNotificator.getInstance().showException(se);
				}
				catch (Throwable t) {
					ErrorReporter.report (t, getClass());
					OrderEntryNotificator.getInstance().showError(Messages.getMessage("OrderEntry", "id_internal_error_while_processing_orders_positions_fills"));
				}
			}

			// Example: an id found at exactly one login gives size 1, and that entry wins. The
			// same id found at two logins with no firm suffix gives size 2 and the duplicate
			// message asking the user to choose from the drop-down.
			if (orderEntryOut.size() == 1) {
				entries.put(((OrderCache)orderEntryOut.last()).count(), orderEntryOut.last());
				OrderEntryController.getInstance().setAccount(((OrderCache)orderEntryOut.last()).count(), context.tradingMode); 
				updateAccountState(((OrderCache)orderEntryOut.last()).count(), (OrderCache)orderEntryOut.last(), flags);
				orderEntry.mergeFrom((OrderCache)orderEntryOut.last());
				tracker.finish();
				return (OrderCache)orderEntryOut.last();
			}
			
			else if (orderEntryOut.size() > 1) {
					String assertMessage = "Duplicate account number: " + account.getId() + ". Please select the account from the account drop-down.";
					PositionWrapper positionWrapper = new PositionWrapper();
					positionWrapper.setState(CVS.order.EventType.ERROR);
					positionWrapper.setLabel(Messages.getMessage ("General", "Error"));
					positionWrapper.setMessage(assertMessage);
					OrderEntryNotificator.getInstance().postMessage(positionWrapper);
					tracker.finish();
					return null;
				}
			
			else if (orderEntryOut.size() < 1) {
				String assertMessage = "Invalid account: " + account.getId();
				PositionWrapper positionWrapper = new PositionWrapper();
				positionWrapper.setState(CVS.order.EventType.ERROR);
				positionWrapper.setLabel(Messages.getMessage ("General", "Error"));
				positionWrapper.setMessage(assertMessage);
				OrderEntryNotificator.getInstance().postMessage(positionWrapper);
				tracker.finish();
				return null;
			}

			tracker.finish();
			result = orderEntry;
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "OE - fetch the account data when the loading is disabled");
		}

		return result;
	}

	/**
	 * The order of checks matters. A CREATE for an account not yet cached returns its locked
	 * placeholder, and a contingent order info returns its entry. An unlocked entry is returned
	 * unless REFRESH is set, and only then does enabled gate server work. Without a session, the
	 * entire-book, group and plain cases route to fetchEntireBook, a member merge or
	 * fetchAccountWithoutLoading; with a session the account is queried directly.
	 */
	private OrderCache fetchAccountData(AccountDescription account, ProgressListener listener, int flags) {
		OrderCache dataEntry = null;
		try {
			boolean refresh = ((flags & Account.REFRESH) > 0);
			boolean create = ((flags & Account.CREATE) > 0);
			boolean cacheOnly = ((flags & Account.CACHE_ONLY) > 0);
			boolean fullFetch = ((flags & Account.FULL_FETCH) > 0);
			dataEntry = getOrCreateEntry(account, create);
			// Right after getOrCreateEntry with CREATE a new entry is locked, so isCached is false
			// and the placeholder is returned without any server call.
			if (create &&  !isCached(account)) {
				return dataEntry;
			}

			if (account instanceof ContingentOrderInfo) {
				return dataEntry;
			}

			if (!refresh && dataEntry != null && !dataEntry.isLocked()) {
				return dataEntry; // cached entry is available to return to the client
			}
			
			if (!enabled) {
				return null; // abort processing...
			}

			TradingSession session = context.getSession(account.getSettings());

			if (session == null) {
				if (account.getAccountType() == AccountType.ENTIRE_BOOK) {
					// An entire-book account without a session is loaded only when the group
					// manager treats it as covering all logins.
					if (!context.groupManager.isEntireBookForAllLogins(account))
						return null;
					dataEntry = fetchEntireBook(account, listener, flags);
				}
				else if (AccountGroup2.isGroup(account)) {
					AccountGroup2 group = (AccountGroup2)account;

					if (!group.isEnabled())
						return null;

					// Each member goes through fetchAccountInfo, so members are cached and
					// published individually, and the merged group entry is stored by
					// updateAccountState below.
					OrderCache eye = new OrderCache(account);
					ProgressTracker tracker = new ProgressTracker(group.size(), listener);

					for (AccountDescription acct : (Iterable<AccountDescription>)group) {
						OrderCache data = fetchAccountInfo(acct, tracker, flags);
						eye.mergeFrom(data);
					}
					tracker.finish();
					dataEntry = eye;
				}
				else {
					// A plain account without a session is searched across logins only when the
					// context allows server queries; otherwise nothing is stored.
					if (context.canQueryServer())
						dataEntry = fetchAccountWithoutLoading(account, listener, flags);
					else
						return null;
				}
			}
			else {
				boolean isNetUser;
				// True only for an entire-book AccountGroup2, which is asked with a null
				// descriptor and given no account status.
				isNetUser = account instanceof AccountGroup2 && ((AccountGroup2)account).getAccountType() == AccountType.ENTIRE_BOOK;

				try {
					// CACHE_ONLY keeps or creates a locked entry and asks the session only for the
					// account status. A restricted group is the exception: its result is the merge
					// of its members' fetches with the same flags.
					if (cacheOnly) {
						if (dataEntry == null) {
							dataEntry = new OrderCache(account);
							// The new entry stays locked even after its status is set, so it is
							// stored but still not counted as cached.
							dataEntry.setLocked(true);
						}
						boolean restricted = false;
						if (AccountGroup2.isGroup(account)) {
							AccountGroup2 group = (AccountGroup2)account;
							restricted = group.isRestricted();
							if (restricted) {
								OrderCache eye = new OrderCache(account);
								ProgressTracker tracker = new ProgressTracker(group.size(), listener);

								for (AccountDescription acct : (Iterable<AccountDescription>)group) {
									OrderCache data = fetchAccountInfo(acct, tracker, flags);
									eye.mergeFrom(data);
								}

								tracker.finish();
								dataEntry = eye;
							}
						}
						if (!restricted) {
							MessageView acctDescr = account.getDescriptor();
							dataEntry.setAccountStatus(isNetUser ?  null : session.getAccountStatus(acctDescr));
						}
					}
					else {
						boolean restricted = false;
						if (AccountGroup2.isGroup(account)) {
							AccountGroup2 group = (AccountGroup2)account;
							restricted = group.isRestricted();
							if (restricted) {
								OrderCache eye = new OrderCache(account);
								ProgressTracker tracker = new ProgressTracker(group.size(), listener);

								for (AccountDescription acct : (Iterable<AccountDescription>)group) {
									OrderCache data = fetchAccountInfo(acct, tracker, flags);
									eye.mergeFrom(data);
								}

								tracker.finish();
								dataEntry = eye;
							}
						}
						if (!restricted) {
							MessageView acctDescr = account.getDescriptor();
							// A PositionLeg is always asked by its own descriptor, even when
							// isNetUser is true.
							if (account instanceof PositionLeg) {
								if (fullFetch)
									dataEntry = session.refreshOrderCache(account.getDescriptor(), listener);
								else
									dataEntry = session.getOrderCache(account.getDescriptor(), listener);
							}
							else {
								if (fullFetch)
									dataEntry = isNetUser ? session.refreshOrderCache(null, listener) : session.refreshOrderCache(acctDescr, listener);
								else
									dataEntry = isNetUser ?  session.getOrderCache((MessageView)null, listener) : session.getOrderCache(acctDescr, listener);
							}
						}
					}
				}
				catch (SessionException se) {
					OrderEntryNotificator.getInstance().showException(se);
				}
				catch (Throwable t) {
					ErrorReporter.report (t, getClass());
					OrderEntryNotificator.getInstance().showError(Messages.getMessage("OrderEntry", "id_internal_error_while_processing_orders_positions_fills"));
				}
			}
			// Reached after the session branches and their catches; a null dataEntry is ignored
			// there.
			updateAccountState(account, dataEntry, flags);
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "OE - fetch account infor for: " + account);
		}

		return dataEntry;
	}

	/**
	 * Reports, but does not refuse, a call made on the Swing event thread. It returns null for a
	 * null account, and for an account unknown to the accounts manager when the server cannot be
	 * queried, reporting the latter only if its session is connected. accountsManager.refresh and
	 * listener.advance run after every attempt past those early returns, even a failed one.
	 */
	private OrderCache fetchAccountInfoSafe(AccountDescription account,	ProgressListener listener, int flags) {
		if (released)
			return null;
		OrderCache result = null;

		try {
			if (SwingUtils.isOnEventThread())
				ErrorReporter.report(new EventsThreadException(), getClass());

			if (account==null) {
				ErrorReporter.report (new Exception("account == null"), getClass());
				return null;
			}

			if (!context.accountsManager.isAvailable(account) && !context.canQueryServer()) {
					try {
						if (account.getSettings() != null) {
							TradingSession session = context.getSession(account.getSettings());
							ConnectionState state = (session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED);

							if (state == ConnectionState.CONNECTED) {
								ErrorReporter.report (new Exception("account " + account + " not found in AccountsManager"), getClass(), "exception at OrderEntryCache.fetchAccountInfo() for account " + account + " with flags " + flags);
							}
						}
						return null;
					}
					catch (Throwable t) {
						t.printStackTrace();
						return null;
					}
			}

			// For a group, member fetches acquire their own keys while this key is still held.
			// fetchAccountData catches its own exceptions, so the release below follows a normal
			// return.
			keyedLock.acquire(account);

			result = fetchAccountData(account, listener, flags);

			keyedLock.releaseKey(account);
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "OE - fetch the account info");
		}

		context.accountsManager.refresh();

		listener.advance();

		return result;
	}

	/**
	 * Mirrors fetchAccountData's decisions without loading anything, returning true only where a
	 * session call or cross-login search would follow. Its getOrCreateEntry call means a CREATE
	 * check already stores a locked placeholder.
	 */
	private boolean checkServerQuery(AccountDescription account, ProgressListener listener, int flags) {
		try {
			boolean refresh = ((flags & Account.REFRESH) > 0);
			boolean create = ((flags & Account.CREATE) > 0);
			boolean useCache = ((flags & Account.USE_CACHE) > 0);
			OrderCache dataEntry = getOrCreateEntry(account, create);

			if (create &&  !isCached(account))
				return false;

			if (account instanceof ContingentOrderInfo)
				return false;

			if (!refresh && dataEntry != null && !dataEntry.isLocked()) {
				return false; // entry is already cached hence we don't query server
			}

			if (!enabled)
				return false; // abort processing...

			TradingSession session = context.getSession(account.getSettings());

			if (session == null) {

				if (account.getAccountType() == AccountType.ENTIRE_BOOK) {

					if (!context.groupManager.isEntireBookForAllLogins(account))
						return false;

					ObjectListView logins = context.getSettingsList();

					for (AccountSettings loginInstance : (Iterable<AccountSettings>)logins) {

						try {
							session = context.getSession(loginInstance);

							ConnectionState state = (session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED);

							if (state != ConnectionState.CONNECTED)
								continue;

							session = context.getSession(loginInstance);
							if (session == null)
								continue;

							AccountDescription acct = context.accountsManager.getFirstAccount(loginInstance);

							if (acct==null)
								continue;
								
							boolean bAllowCreate = create;
							if (useCache)
								bAllowCreate = true;

							// Without CREATE or USE_CACHE, dataEntry1 is always null, so the first
							// usable login already answers true.
							OrderCache dataEntry1 = bAllowCreate ? (OrderCache)entries.get(acct) : null;

							if (dataEntry1==null)
								return true;
						}
						catch (Throwable t) {
						}
					}

					return false;
				}
				else if (AccountGroup2.isGroup(account)) {

					AccountGroup2 group = (AccountGroup2)account;

					if (!group.isEnabled())
						return false;

					for (AccountDescription acct : (Iterable<AccountDescription>)group) {

						// Recursive: each member goes through shouldQueryServer and takes that
						// member's key while the caller still holds the group's key.
						if (shouldQueryServer(acct, null, flags))
							return true;
					}
					return false;
				}
				else {
					if (context.canQueryServer()) {

						ObjectListView logins = context.getSettingsList();
						String description = account.getId();
						String firm = "";
						// setId rewrites the id on the passed account for the lookup; the original
						// id is put back before returning, so a later pass still sees the firm.
						if (description.contains("@")) {
							String[]footers = description.split("@");
							firm = footers[1];
							account.setId(footers[0]);
						}

						for (AccountSettings loginInstance : (Iterable<AccountSettings>)logins) {

							session = context.getSession(loginInstance);

							ConnectionState state = (session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED);

							if (state != ConnectionState.CONNECTED)
								continue;

							if (!loginInstance.isLoadingEnabled(AccountSettings.disableAccountsLoadingKey))
								continue;

							try {
								session = context.getSession(loginInstance);

								if (session == null)
									continue;

								if (loginInstance.getValue(AccountSettings.firmKey).equals(firm) || firm.equals("")) {
									OrderCache dataEntry1 = (OrderCache) entries.get(account);
									
									if (dataEntry1 == null) {
										account.setId(description);
										return true;
									}
								}
							}
							catch (Throwable t) {
							}
						}
						account.setId(description);
						return false;
					}
					else
						return false; // abort, we can't query server
				}
			}
			// The account has its own session, so every case not answered above needs the server.
			return true;
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "OE - should query server for: " + account);
		}

		return false;
	}

	/**
	 * The cheap checks run before the lock: a null account, an unknown account when server queries
	 * are impossible, and a cached entry without REFRESH all answer false. Example: REFRESH on a
	 * cached, unlocked, session-backed account skips the isCached shortcut and checkServerQuery
	 * returns true.
	 */
	public boolean shouldQueryServer(AccountDescription account, ProgressListener listener, int flags) {
		boolean shouldQueryServer = false;
		
		if (released)
			return false;

		if (account==null) {
			return false;
		}

		boolean refresh = ((flags & Account.REFRESH) > 0);

		if (!context.accountsManager.isAvailable(account) && !context.canQueryServer()) {
			return false;
		}

		if (!refresh && isCached(account)) {
			return false; // entry is already cached, we don't query server...
		}
		
		keyedLock.acquire(account);
		
		shouldQueryServer = checkServerQuery(account, listener, flags);

		keyedLock.releaseKey(account);

		return shouldQueryServer;
	}

	/**
	 * Stores dataEntry under account and publishes it; under CACHE_ONLY only an account-status
	 * event follows. Otherwise orders and positions are copied into local lists before firing, so
	 * listener callbacks run outside the entry's monitors. Then come the LOADING_DATA end event,
	 * the status event and the status-manager subscription.
	 */
	private void updateAccountState (AccountDescription account, OrderCache dataEntry, int flags) {
		if (released)
			return;

		if (dataEntry==null)
			return;
		
		try {
			entries.put(account, dataEntry);

			boolean bCacheOnly = ((flags & Account.CACHE_ONLY) > 0);
			
			if (bCacheOnly) {
				context.dispatcher.fireAccountStatusUpdated(account, context.tradingMode);
				return;
			}

			// update the account descriptor cache as well
			context.positionsManager.offsetPositionsFor(account.getDescriptor(), false, true);

			ObjectList ordersList = new ObjectList ();

			synchronized (dataEntry.isReady()) {
				ordersList.addAll(dataEntry.getOrders());
			}

			for (int i = 0; i < ordersList.size(); i++)
				context.dispatcher.fireOrderUpdated(account, (CVSOrder) ordersList.get(i), context.tradingMode);
			ordersList.release();
			ObjectList positionsAll = new ObjectList ();

			synchronized (dataEntry.getPositionsList()) {
				// Capacity covers both sources, but only the positions cache is copied under the
				// lock; snapshot() is added after it.
				positionsAll.ensureCapacity(dataEntry.getPositionsCache().size() + dataEntry.snapshot().size());
				positionsAll.addAll(dataEntry.getPositionsCache());
			}
			positionsAll.addAll(dataEntry.snapshot());
			context.positionsManager.addPositions(account.getDescriptor(), positionsAll.getView());
			positionsAll.release();

			context.dispatcher.fireActionEnded(EventType.LOADING_DATA, account);

			context.dispatcher.fireAccountStatusUpdated(account, context.tradingMode);

			context.statusManager.subscribe(account);
		}
		catch (Throwable t) {
			ErrorReporter.report (t, getClass());
			OrderEntryNotificator.getInstance().showError(Messages.getMessage("OrderEntry", "id_internal_error_while_processing_orders_positions_fills"));
		}
	}

	/**
	 * Adds a filled order as a position to each existing entry among the accounts
	 * getAccountAndGroups returns for the order's account. Because && binds tighter than ||, an
	 * entire-book-for-all-logins account is skipped unless isCancelBlocked holds, and a null one
	 * is always skipped. Missing entries are not created.
	 */
	public void onOrderUpdate(FilledOrder order) {
		if (released)
			return ;
		ObjectListView accts = context.accountsManager.getAccountAndGroups(order.getAccount());
		if (accts==null)
			return;

		for (AccountDescription a : (Iterable<AccountDescription>)accts)
		{			
			if (a == null || context.groupManager.isEntireBookForAllLogins(a) && !OrderEntryUtilities.isCancelBlocked(order.getAccount()))
				continue;

			// The same per-account key that fetchAccountInfoSafe holds during a load.
			keyedLock.acquire(a);
			
			OrderCache cached = (OrderCache)entries.get(a);
			if (cached != null)
				cached.addPosition(order);

			keyedLock.releaseKey(a);
		}
	}

	/**
	 * Same walk as onOrderUpdate, keyed by getAccountRef, but passes the order itself to
	 * addOrderIfAbsent on each existing entry.
	 */
	public void onFillUpdate(CVSOrder order) {
		if (released)
			return ;
		ObjectListView accts = context.accountsManager.getAccountAndGroups(order.getAccountRef());
		if (accts==null)
			return;

		for (AccountDescription a : (Iterable<AccountDescription>)accts)
		{
			if (a == null || context.groupManager.isEntireBookForAllLogins(a) && !OrderEntryUtilities.isCancelBlocked(order.getAccountRef()))
				continue;

			keyedLock.acquire(a);
			
			OrderCache cached = (OrderCache)entries.get(a);
			if (cached!=null)
				cached.addOrderIfAbsent(order);

			keyedLock.releaseKey(a);
		}
	}

}
