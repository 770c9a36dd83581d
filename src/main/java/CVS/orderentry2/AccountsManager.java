/*
 * Keeps the accounts and account groups of all settings in an OrderBook. It also keeps a separate
 * list of linked ContingentOrderInfo entries, and a map from descriptor to settings covering both.
 * Each account add or remove follows the same path: update groupByKey and the store, drop the
 * three lookup caches, reapply groups through the host's group manager, fire an account-list
 * event, then notify AccountsListener instances. The caches are filled lazily on reads and only
 * cleared as a whole, so every change to the store or to group definitions must call clearAccounts
 * before readers see it.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.ConnectionState;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderbook.OrderBook;
import CVS.util.ErrorReporter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccountsManager extends LifecycleObject {
	/**
	 * This is the cache for getLinkedAccountsFor. It is filled on demand and emptied only by
	 * clearAccounts.
	 */
	private NullSafeHashtable accountsByGroup;//map: descriptor - descriptor with descriptors of its groups

	private OrderBook accountsStore;

	/**
	 * This is the cache for getAccountAndGroups, keyed by the account object.
	 */
	private NullSafeHashtable accountsByDescriptor;//map: account - account with its groups
	/**
	 * This is the cache for getAccount. It stores whatever the store search returned for a name,
	 * including a null result.
	 */
	private NullSafeHashtable accountsByName;
	private AccountManagerView host;
	/**
	 * Linked ContingentOrderInfo entries, kept outside the store. They are changed only by
	 * addOrdersFor and removeOrdersFor, and the lookup caches never include them.
	 */
	private ObjectList linkedAccounts;
	/**
	 * Maps a descriptor to its AccountSettings, for both store accounts and linked entries;
	 * getGroupFor reads it.
	 */
	private NullSafeHashtable groupByKey;
	private final List listeners;

	public AccountsManager(AccountManagerView host) {
		super();
		this.host = host;
		accountsByGroup = new NullSafeHashtable();
		accountsStore = new OrderBook();
		accountsByDescriptor = new NullSafeHashtable();
		accountsByName = new NullSafeHashtable();
		linkedAccounts = new ObjectList();
		groupByKey = new NullSafeHashtable();
		listeners = new LinkedList();
	}


	@Override
	public void release() {
		if (isReleased2()) return;

		accountsStore.release();
		clearAccounts();
		accountsByName.clear();
		linkedAccounts.release();
		groupByKey.clear();
		listeners.clear();
		// With host cleared, getActiveAccounts returns null; other methods that reach host assume
		// it is still set.
		host = null;
		super.release();
	}

	/**
	 * Each cache is cleared under its map's lock; its lists are not released, as the views handed
	 * out of them may still be read on another thread (a fill's report going to its accounts).
	 */
	private void clearAccounts() {
		try {
			synchronized (accountsByGroup) {
				accountsByGroup.clear();
			}
			synchronized (accountsByDescriptor) {
				accountsByDescriptor.clear();
			}
			synchronized (accountsByName) {
				accountsByName.clear();
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Accounts Manager - clear account to descriptors map");
		}
	}

	/**
	 * Settings are stamped on the account before it enters the store, so the store and the group
	 * logic see which settings it belongs to.
	 */
	public void addAccount(AccountSettings settings, AccountDescription account) {
		account.setSettings(settings);
		//add account
		groupByKey.put(account.getDescriptor(), settings);
		accountsStore.addOrder(account);
		// Caches are dropped right after the store changes, so any later lookup rebuilds from the
		// updated store.
		clearAccounts();
		AccountGroupManager groups = host.getGroupManager();

		// Only a cancel-only account joins the entire-book group here, whatever the settings'
		// mode. addAccounts applies a mode-dependent rule instead.
		if( OrderEntryUtilities.isCancelOnlyOrder(account) ){
			groups.getEntireBookItem().addAccount(account);
		}

		groups.applyGroups();
		host.getEventSink().fireAccountListChanged(host.getTradingMode());
		//notify event listeners
		ObjectList added = new ObjectList(1);
		added.add(account);
		notifyAdded(settings, added.getView());
	}

	public void addAccounts(AccountSettings settings, ObjectListView accounts) {
		for (int i = 0; i < accounts.size(); i++) {
			// Every element must be an AccountDescription, or this cast throws before the store is
			// touched.
			AccountDescription account = (AccountDescription)accounts.get(i);
			account.setSettings(settings);
			//add accounts
			groupByKey.put(account.getDescriptor(), settings);
		}
		accountsStore.addOrders(settings,accounts);
		clearAccounts();
		AccountGroupManager groups = host.getGroupManager();

		// With null settings, or settings whose mode is not isQorOrQstFix, every account joins the
		// entire-book group. Otherwise only cancel-only accounts do. For example, in such a mode
		// with three accounts of which one is cancel-only, only that one is added, and an empty
		// filter adds nothing.
		if (settings == null || !OrderEntryUtilities.isQorOrQstFix(settings.getMode())) {
			groups.getEntireBookItem().addAccounts(accounts);
		}
		else {
			ObjectList filtered = new ObjectList();
			for (Iterator it = accounts.iterator(); it.hasNext(); ) {
				AccountDescription account = (AccountDescription)it.next();
				if (OrderEntryUtilities.isCancelOnlyOrder(account)) {
					filtered.add(account);
				}
			}
			if (filtered.size() > 0) {
				groups.getEntireBookItem().addAccounts(filtered.getView());
			}
			filtered.clear();
		}

		groups.applyGroups();
		host.getEventSink().fireAccountListChanged(host.getTradingMode());
		//notify event listeners
		notifyAdded(settings, accounts);
	}

	public ObjectListView removeAccounts(AccountSettings settings) {
		// The store's result may be null or empty. In that case no cache is cleared, no event
		// fires and no listener is told, and the same value is returned.
		ObjectListView accounts = accountsStore.removeOrdersFor(settings);
		if (accounts != null && accounts.size() > 0) {
			for (Iterator it = accounts.iterator(); it.hasNext(); ) {
				groupByKey.remove(((AccountDescription)it.next()).getDescriptor());
			}

			clearAccounts();

			AccountGroupManager groups = host.getGroupManager();
			groups.getEntireBookItem().removeAccounts(accounts);
			groups.applyGroups();
			host.getEventSink().fireAccountListChanged(host.getTradingMode());
			//notify event listeners
			notifyRemoved(settings, accounts);
		}
		return accounts;
	}

	public void removeAccount(AccountSettings settings, AccountDescription account) {
		// The stored instance is looked up by descriptor, so a different object with the same
		// descriptor still removes the stored one. The found instance, not the argument, is what
		// gets removed and reported.
		AccountDescription found = (account != null) ? this.getAccountByKey(account.getDescriptor()) : null;
		// A null account or an unknown descriptor is a silent no-op with no events.
		if(found == null) return;

		//remove from roots
		groupByKey.remove(found.getDescriptor());
		accountsStore.removeOrder(found);
		//remove from additional structures
		clearAccounts();
		AccountGroupManager groups = host.getGroupManager();
		groups.getEntireBookItem().removeAccount(found);
		groups.applyGroups();
		host.getEventSink().fireAccountListChanged(host.getTradingMode());
		//notify event listeners
		ObjectList removed = new ObjectList(1);
		removed.add(found);
		notifyRemoved(settings, removed.getView());
	}

	public void addListener(AccountsListener listener) {
		if (listener != null) {
			// Duplicates are not checked. A listener added twice is notified twice, and
			// removeListener removes only one occurrence.
			listeners.add(listener);
		}
	}

	public void removeListener(AccountsListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Each listener runs inside its own try, so one that throws is reported and the rest are still
	 * called. For example, with null settings every group-filtered listener is skipped while the
	 * others still get the accounts.
	 */
	private void notifyAdded(AccountSettings settings, ObjectListView accounts) {
		if (listeners.size() > 0) {
			for (Iterator it = listeners.iterator(); it.hasNext(); ) {
				AccountsListener listener = (AccountsListener)it.next();
				try {
					//group-filtered listeners only get accounts of settings in an open-order state
					if (listener.isGroupFiltered()) {
						if (settings == null || !OrderEntryUtilities.isQorOrQstFix(settings.getMode())) continue;
					}
					listener.onAccountsAdded(settings, accounts);
				}
				catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "accountsAdded exception for " + settings);
				}
			}
		}
	}

	/**
	 * Same filter and per-listener error handling as notifyAdded, calling onAccountsRemoved
	 * instead.
	 */
	private void notifyRemoved(AccountSettings settings, ObjectListView accounts) {
		if (listeners.size() > 0) {
			for (Iterator it = listeners.iterator(); it.hasNext(); ) {
				AccountsListener listener = (AccountsListener)it.next();
				try {
					//group-filtered listeners only get accounts of settings in an open-order state
					if (listener.isGroupFiltered()) {
						if (settings == null || !OrderEntryUtilities.isQorOrQstFix(settings.getMode())) continue;
					}
					listener.onAccountsRemoved(settings, accounts);
				}
				catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "accountsRemoved exception for " + settings);
				}
			}
		}
	}

	/**
	 * Counts connected or connecting sessions among the host's settings, and how many of those
	 * carry the disableAccountsLoadingKey flag, then picks the store query. If all connected
	 * sessions are flagged (which includes zero connected), it uses true,true. Otherwise one
	 * connected gives true,false, exactly one unflagged gives false,true, and anything else
	 * false,false. Example: three connected with two flagged gives 3-2=1, so false,true. One
	 * connected and unflagged gives true,false.
	 */
	public ObjectListView getActiveAccounts() {
		// host is read once into a local, so the null check and the later use see the same value
		// even if release runs meanwhile.
		AccountManagerView host = this.host;
		if (host == null) return null;

		//get settings list
		ObjectListView drds = host.getSettingsList();
		//count all connected and connecting sessions
		int connected = 0;
		int connectedWithFlag = 0;
		TradingSession book;
		ConnectionState state;
		AccountSettings settings;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		for (Iterator it = drds.iterator(); it.hasNext(); ) {
			settings = (AccountSettings)it.next();
			// A missing API instance or book counts as DISCONNECTED.
			book = api != null ? api.getBookState(settings) : null;
			state = book != null ? book.getConnectionState() : ConnectionState.DISCONNECTED;
			if (state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING) {
				connected++;
				if (settings.hasFlag(AccountSettings.disableAccountsLoadingKey)) {
					connectedWithFlag++;
				}
			}
		}

		if (connected == connectedWithFlag) {
			return accountsStore.getOrders(true, true);
		}
		if (connected == 1) {
			return accountsStore.getOrders(true, false);
		}
		else if (connected - connectedWithFlag == 1) {
			return accountsStore.getOrders(false, true);
		}
		return accountsStore.getOrders(false, false);//default
	}

	public ObjectListView getAccountsForGroup(AccountSettings settings) {
		return accountsStore.getOrdersFor(settings);
	}

	public ObjectListView getRegularAccounts() {
		return accountsStore.getOrdersIn(null, new AccountType[]{AccountType.REGULAR});
	}

	public ObjectListView getAccountsOfTypes(AccountSettings settings, AccountType... types) {
		return accountsStore.getOrdersIn(settings, types);
	}

	public ObjectListView getAccountsByState(boolean readOnly) {
		return accountsStore.getActiveOrders(readOnly);
	}

	public AccountDescription getAccountByKey(MessageView key) {
		return accountsStore.getOrder(key);
	}

	public AccountDescription getAccountFor(MessageView key) {
		return getAccountByKey(key);
	}

	public ObjectListView getAccountByName(String name) {
		return accountsStore.findOrders(name);
	}

	/**
	 * Returns null for a null argument, or when the settings' session is DISCONNECTED or
	 * DISCONNECTING. A cached entry is used only if it belongs to the same settings instance,
	 * compared by identity. Otherwise the store is searched and its result, possibly null,
	 * overwrites the cache entry for that name. Two settings with an account of the same name
	 * therefore keep replacing each other's entry.
	 */
	public AccountDescription getAccount(AccountSettings settings, String name) {
		if (settings != null && name != null) {
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			TradingSession book = api != null ? api.getBookState(settings) : null;
			ConnectionState state = book != null ? book.getConnectionState() : ConnectionState.DISCONNECTED;

			//filter out disconnected accounts/groups
			if (state == ConnectionState.DISCONNECTED || state == ConnectionState.DISCONNECTING) return null;

			AccountDescription descr = (AccountDescription)accountsByName.get(name);

			if (descr != null && descr.getSettings() == settings) {
				book = api != null ? api.getBookState(descr.getSettings()) : null;
				state = book != null ? book.getConnectionState() : ConnectionState.DISCONNECTED;
				//filter out disconnected accounts/groups
				if (state == ConnectionState.DISCONNECTED || state == ConnectionState.DISCONNECTING) return null;
				return descr;
			}
			else {
				descr = accountsStore.findRegularOrder(settings, name);
				accountsByName.put(name, descr);
				return descr;
			}
		}
		return null;
	}

	/**
	 * Builds the related descriptors for a key, in order: the key itself, then the entire-book
	 * descriptor if visible, then descriptors of visible active groups. If the key's account is an
	 * AccountGroup2, a group qualifies when it shares at least one member. Otherwise a group
	 * qualifies when it contains the key's descriptor. The entire-book group is skipped in the
	 * loops, so it appears at most once.
	 */
	public ObjectListView getLinkedAccountsFor(MessageView key) {
		// A null key gets a fresh empty view that is not cached.
		if (key == null) return new ObjectList().getView();

		ObjectList cached = (ObjectList)accountsByGroup.get(key);
		if (cached != null) return cached.getView();

		ObjectList result = new ObjectList(2);
		result.add(key);
		// A ScopeKey is cached with only itself, before host is used.
		if (key instanceof ScopeKey) {
			accountsByGroup.put(key, result);
			return result.getView();
		}

		AccountGroupManager filter = host.getGroupManager();
		AccountDescription entireBook = host.getGroupManager().getEntireBookItem();
		if (filter.isVisible(entireBook)) {
			result.add(entireBook.getDescriptor());
		}
		ObjectListView active = getAccountsByState(true);
		if (getAccountByKey(key) instanceof AccountGroup2) {
			//add descriptors of groups sharing at least one member with this group
			AccountGroup2 group = (AccountGroup2)getAccountByKey(key);
			if (group != null) {
				AccountGroup2 candidate;
				for (Iterator it = active.iterator(); it.hasNext(); ) {
					// Every active entry is assumed to be an AccountGroup2; any other type throws
					// ClassCastException. Example: for a group with members A and B, a candidate
					// holding B but not A qualifies, and one holding neither does not.
					candidate = (AccountGroup2)it.next();
					if (candidate == null || candidate.equals(entireBook)) continue;
					boolean shared = false;
					for (Iterator mi = group.getAccountList().iterator(); mi.hasNext(); ) {
						if (candidate.containsAccount((AccountDescription)mi.next())) {
							shared = true;
							break;
						}
					}
					if (shared && filter.isVisible(candidate)) {
						result.add(candidate.getDescriptor());
					}
				}
			}
		}
		else {
			//add descriptors of groups containing this descriptor
			AccountGroup2 candidate;
			for (int i = 0; i < active.size(); i++) {
				candidate = (AccountGroup2)active.get(i);
				if (candidate != null && !candidate.equals(entireBook) && candidate.containsDescriptor(key) && filter.isVisible(candidate)) {
					result.add(candidate.getDescriptor());
				}
			}
		}
		accountsByGroup.put(key, result);
		return result.getView();
	}

	public int countAccountsOfTypes(AccountType... types) {
		return accountsStore.countIn(types);
	}

	/**
	 * Same selection as getLinkedAccountsFor, but it returns the account and group objects rather
	 * than descriptors. It is cached per account in accountsByDescriptor, has no ScopeKey
	 * shortcut, and tests for a group with AccountGroup2.isGroup.
	 */
	public ObjectListView getAccountAndGroups(AccountDescription account) {
		// A null account gets a fresh empty view that is not cached.
		if (account == null) return new ObjectList().getView();

		ObjectList cached = (ObjectList)accountsByDescriptor.get(account);
		if (cached != null) return cached.getView();

		ObjectList result = new ObjectList(2);
		result.add(account);
		AccountGroupManager filter = host.getGroupManager();
		AccountGroup2 entireBook = host.getGroupManager().getEntireBookItem();
		if (filter.isVisible(entireBook)) {
			result.add(entireBook);
		}
		ObjectListView active = getAccountsByState(true);
		if (AccountGroup2.isGroup(account)) {
			//add groups sharing at least one member with this group
			AccountGroup2 group = (AccountGroup2)account;
			AccountGroup2 candidate;
			for (Iterator it = active.iterator(); it.hasNext(); ) {
				candidate = (AccountGroup2)it.next();
				if (candidate == null || candidate.equals(entireBook)) continue;
				boolean shared = false;
				for (Iterator mi = group.getAccountList().iterator(); mi.hasNext(); ) {
					if (candidate.containsAccount((AccountDescription)mi.next())) {
						shared = true;
						break;
					}
				}
				if (shared && filter.isVisible(candidate)) {
					result.add(candidate);
				}
			}
		}
		else {
			//add groups containing this account
			AccountGroup2 candidate;
			for (int i = 0; i < active.size(); i++) {
				candidate = (AccountGroup2)active.get(i);
				if (candidate != null && !candidate.equals(entireBook) && candidate.containsAccount(account) && filter.isVisible(candidate)) {
					result.add(candidate);
				}
			}
		}
		accountsByDescriptor.put(account, result);
		return result.getView();
	}

	public void refresh() {
		clearAccounts();
	}

	OrderBook getAccountStore() {
		return accountsStore;
	}

	public AccountDescription getFirstAccount(AccountSettings book) {
		return accountsStore.findEntireBookOrder(book);
	}

	public AccountSettings getGroupFor(MessageView key) {
		return (AccountSettings)groupByKey.get(key);
	}

	public boolean hasAccount(MessageView key) {
		return accountsStore.hasActiveOrder(key);
	}

	public boolean isAvailable(AccountDescription account) {
		return accountsStore.containsOrder(account);
	}

	public int countAccounts() {
		return accountsStore.size();
	}

	/**
	 * A TEMP group counts as one slot. Other groups sum getQuantity over members whose canTrade is
	 * true, with a floor of 1, and a plain account counts as one. Example: A with quantity 2 that
	 * can trade and B with quantity 3 that cannot gives 2. If neither can trade, the sum 0 becomes
	 * 1.
	 */
	public int countOrderSlots(AccountDescription account) {
		if (account instanceof AccountGroup2) {
			AccountGroup2 group = (AccountGroup2)account;
			if (group.getAccountType() == AccountType.TEMP) {
				return 1;
			}
			int qty = 0;
			ObjectListView members = group.getAccountList();
			for (Iterator it = members.iterator(); it.hasNext(); ) {
				account = (AccountDescription)it.next();
				if (account.canTrade()) {
					qty += group.getQuantity(account);
				}
			}
			return Math.max(qty, 1);
		}
		//single account
		return 1;
	}

	/**
	 * Changes group definitions only, not the store. Caches are dropped first because both lookup
	 * caches depend on group membership.
	 */
	public void addDescriptor(AccountGroup group) {
		clearAccounts();
		host.getGroupManager().addGroup(group);
		host.getGroupManager().refreshView();
		host.getGroupManager().applyGroups();
		host.getEventSink().fireAccountListChanged(host.getTradingMode());
	}

	public void removeDescriptor(AccountGroup group) {
		clearAccounts();
		host.getGroupManager().removeGroup(group);
		host.getGroupManager().refreshView();
		host.getGroupManager().applyGroups();
		host.getEventSink().fireAccountListChanged(host.getTradingMode());
	}

	/**
	 * applyGroups and the event only run when an existing group with the same identifier has a
	 * saved flag different from the incoming group's. Otherwise the group is updated and the view
	 * refreshed only. Example: stored saved=false and incoming saved=true gives the full path. If
	 * no identifier matches, saved stays false.
	 */
	public void updateDescriptor(AccountGroup group) {
		boolean saved = false;
		AccountGroup agi;
		ObjectListView groups = host.getGroupManager().getAccountGroups().getView();
		for (Iterator it = groups.iterator(); it.hasNext(); ) {
			agi = (AccountGroup)it.next();
			if (agi.getIdentifier().equals(group.getIdentifier())) {
				saved = agi.isSaved() != group.isSaved();
				// The scan stops at the first identifier match whose flag differs; a match with an
				// equal flag keeps scanning.
				if (saved) break;
			}
		}

		clearAccounts();
		host.getGroupManager().updateGroup(group);
		host.getGroupManager().refreshView();
		if (saved) {
			host.getGroupManager().applyGroups();
			host.getEventSink().fireAccountListChanged(host.getTradingMode());
		}
	}

	/**
	 * A null list is a no-op. Each info gets the settings and a groupByKey entry, then all are
	 * appended, so adding an info twice stores it twice. The lookup caches are not cleared and
	 * AccountsListener instances are not told; only the control-broker event fires.
	 */
	public void addOrdersFor(AccountSettings settings, ObjectListView infos) {
		if (infos == null) return;

		ContingentOrderInfo ao;
		for (int i = 0; i < infos.size(); i++) {
			ao = (ContingentOrderInfo)infos.get(i);
			ao.setSettings(settings);
			groupByKey.put(ao.getDescriptor(), settings);
		}
		linkedAccounts.addAll(infos);
		host.getEventSink().fireControlBrokerAccountListChanged(host.getTradingMode());
	}

	public ObjectListView removeOrdersFor(AccountSettings settings) {
		boolean removed = false;
		ContingentOrderInfo ao;
		ObjectList removedInfos = new ObjectList();
		// Walks backwards, so removeRange(i, 1) never shifts an entry still to be visited.
		// Settings match by identity, and the returned view lists removed entries in reverse
		// stored order. The event fires only if something was removed.
		for (int i = linkedAccounts.size() - 1; i >= 0; i--) {
			ao = (ContingentOrderInfo)linkedAccounts.get(i);
			if (ao.getSettings() == settings) {
				linkedAccounts.removeRange(i, 1);
				groupByKey.remove(ao.getDescriptor());
				removedInfos.add(ao);
				removed = true;
			}
		}
		if (removed) {
			host.getEventSink().fireControlBrokerAccountListChanged(host.getTradingMode());
		}
		return removedInfos.getView();
	}

	public ObjectListView getOrdersFor(AccountSettings settings) {
		ObjectList filtered = new ObjectList();
		ContingentOrderInfo ao;
		// Also walks backwards, so the result is in reverse insertion order; settings match by
		// identity.
		for (int i = linkedAccounts.size() - 1; i >= 0; i--) {
			ao = (ContingentOrderInfo)linkedAccounts.get(i);
			if (ao.getSettings() == settings) {
				filtered.add(ao);
			}
		}
		return filtered.getView();
	}

	public ObjectListView getAllOrders() {
		// This is a view of the live list itself, not a filtered copy like getOrdersFor.
		return linkedAccounts.getView();
	}

	public ContingentOrderInfo findLinkedAccount(String name) {
		if (name == null) return null;

		ContingentOrderInfo ai;
		for (int i = 0; i < linkedAccounts.size(); i++) {
			ai = (ContingentOrderInfo)linkedAccounts.get(i);
			// The first entry with an equal name wins; null entries are skipped.
			if (ai != null && name.equals(ai.getName())) return ai;
		}
		return null;
	}
}
