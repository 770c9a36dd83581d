/*
 * Keeps an ordered list of favorite accounts in two maps guarded by one lock: item to saved
 * position, and account key to item. The constructor loads the list from persistence. rebuildIndex
 * replaces it and schedules a SaveFavoritesTask that writes it back through save. buildContent
 * merges the favorites with the live account list from OrderEntryAPI: each favorite goes back to
 * its saved position, and favorites not found are marked inactive. Position lookups return -1
 * unless live mode is set, and the single instance is created by ManagerHolder.
 */
package CVS.favoriteaccounts;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * <b>FavoriteAccountsManager</b> maintains a list of the Favorite Accounts.
 *
 * @see LoadingOverlay
 */
public class FavoriteAccountsManager {

	/**
	 * Lookup of {@link AccountItem} and the index position.
	 */
	private final HashMap			indexByAccount;
	/**
	 * Lookup of account key and {@link AccountItem}.
	 */
	private final HashMap			accountByKey;

	/** Object lock for {@link #indexByAccount} and {@link #accountByKey}. */
	private final Object			lock	= new Object();

	/** {@code true} for {@link TradingMode#LIVE} otherwise {@code false}. */
	private volatile boolean		live;

	/** Save to persistence context. */
	private SaveFavoritesTask		refreshListener;

	/**
	 * Both maps are created before load runs, because load fills them in place.
	 */
	FavoriteAccountsManager() {
		super();
		indexByAccount = new HashMap();
		accountByKey = new HashMap();
		load();
	}

	/**
	 * Get the singleton.
	 */
	public static FavoriteAccountsManager getInstance() {
		return ManagerHolder.instance;
	}

	/**
	 * @return {@code true} for {@link TradingMode#LIVE} otherwise {@code false}.
	 */
	public boolean isLive() {
		return live;
	}

	/**
	 * @param live
	 *            {@code true} for {@link TradingMode#LIVE} otherwise {@code false}.
	 */
	public void setLive(boolean live) {
		// The event fires only on an actual change, and it always names TradingMode.LIVE whichever
		// way the flag moved.
		if (this.live != live) {
			this.live = live;
			if (OrderEntryAPI.getInstance() != null)
				OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE).getEventSink()
				        .fireAccountListChanged(TradingMode.LIVE);
		}
	}

	/**
	 * Import list of {@link AccountItem}.
	 */
	void rebuildIndex(ObjectListView items) {
		// Both maps are cleared and refilled under the lock, so a reader never sees one updated
		// without the other.
		synchronized (lock) {
			indexByAccount.clear();
			accountByKey.clear();
			if (items != null && items.size() > 0) {
				// Positions stay dense. Null items, items with a null account and duplicates are
				// skipped without using up a number. For example, [A, null, A, B] gives A=0 and
				// B=1.
				int pos = -1;
				for (final Iterator iter = items.iterator(); iter.hasNext();) {
					final AccountItem item = (AccountItem) iter.next();
					if (item != null && item.getAccount() != null
					        && !indexByAccount.containsKey(item)) {
						indexByAccount.put(item, ++pos);
						accountByKey.put(item.getAccount(), item);
					}
				}
			}
		}
		// One task is created and reused. Each rebuild schedules a save, so the write happens
		// later on the default context and not inside this call.
		if (refreshListener == null)
			refreshListener = new SaveFavoritesTask(this);
		ContextRegistry.getOrCreateInstance().getDefaultContext().schedule(refreshListener);
		if (live)
			OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE).getEventSink()
			        .fireAccountListChanged(TradingMode.LIVE);
	}

	/**
	 * Get the index position of the favorite account. <code>-1</code> is not found.
	 *
	 * @param account
	 *            {@link AccountDescription}
	 * @return Index position or <code>-1</code>.
	 */
	public int indexOfAccount(AccountDescription account) {
		if (account != null && live)
			return indexOfKey(account.getDescriptor());
		return -1;
	}

	/**
	 * Get the index position of the favorite account. <code>-1</code> is not found.
	 *
	 * @param account
	 *            Account key.
	 * @return Index position or <code>-1</code>.
	 */
	public int indexOfKey(MessageView account) {
		if (account != null && live) {
			synchronized (lock) {
				if (indexByAccount.size() > 0) {
					// Two-step lookup: the key gives the item, and the item gives its position. A
					// missing key, a missing position, not live, or a null argument all give -1.
					final AccountItem item = (AccountItem) accountByKey.get(account);
					if (item != null) {
						final Integer pos = (Integer) indexByAccount.get(item);
						if (pos != null)
							return pos.intValue();
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Build the favorite account list.
	 *
	 * @return List of {@link AccountItem}.
	 */
	public Vector buildItems(FavoritesContext context) {
		try {
			// The first argument keeps only favorites in the key. The PLACE context turns on the
			// order-entry filtering in buildContent.
			final Pair2 pair = buildContent(true, context == FavoritesContext.PLACE);
			if (pair != null && pair.getKey() != null)
				return (Vector) pair.getKey();
		} catch (final Throwable e) {
			// Any failure, or a null key, falls through to an empty Vector, so callers never get
			// null.
			ErrorReporter.report(e, getClass(),
			        "FavoriteAccountsManager.generateItemsForFavoriteAccountsPad, context="
			                + context);
		}
		return new Vector(0);
	}

	/**
	 * Build the favorite account list.
	 *
	 * @return	Key: Favorites, Value: non-favorites.
	 */
	Pair2 buildContent(boolean promptForNonFavs, boolean promptForOrderEntry) {
		final OrderEntryAPI entry = OrderEntryAPI.getInstance();
		ObjectListView allOrders = null;
		boolean showAccountGroups = false;
		boolean placeGroupOrders = false;
		try {
			final OrderEntrySettings settings = OrderEntrySettings.getInstance();
			// If either setting fails to read, both flags stay false and only REGULAR accounts are
			// fetched.
			showAccountGroups = (Boolean) settings.getValue("show acc groups");
			placeGroupOrders = (Boolean) settings.getValue("Place Group Orders when in Group View");
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(),
			        "FavoriteAccountsManager - buildContentPane - "
			                + "check ShowAccountGroups property");
		}
		// With groups shown, an order-entry prompt that does not place group orders still gets
		// only REGULAR accounts. Otherwise it gets all current accounts.
		if (showAccountGroups) {
			if (promptForOrderEntry && !placeGroupOrders)
				allOrders = entry.getOrdersByType(null, TradingMode.LIVE, new AccountType[] {
				        AccountType.REGULAR });
			else
				allOrders = entry.getCurrentOrders(TradingMode.LIVE);
		} else {
			allOrders = entry.getOrdersByType(null, TradingMode.LIVE, new AccountType[] {
			        AccountType.REGULAR });
		}
		// Collects non-favorites. When promptForNonFavs is true, this list is nulled before
		// returning, so the pair's value is null.
		Vector retnItems = new Vector(allOrders.size());
		if (promptForNonFavs == true)
			retnItems.setSize(1);
		HashMap tmpAcctNumSlot = null, acctNumLookup = null;
		// Shallow copies are taken under the lock, so the loop runs unlocked and its removals
		// touch only the copies. The AccountItem objects themselves are still the stored ones.
		synchronized (lock) {
			if (indexByAccount.size() > 0)
				tmpAcctNumSlot = new HashMap(indexByAccount);
			if (accountByKey.size() > 0)
				acctNumLookup = new HashMap(accountByKey);
		}
		Vector retnFavs = null;
		// Presized with null slots so each favorite can be set at its saved position. Slots left
		// null are dropped during the final compaction.
		if (tmpAcctNumSlot != null && tmpAcctNumSlot.size() > 0) {
			retnFavs = new Vector(tmpAcctNumSlot.size());
			retnFavs.setSize(tmpAcctNumSlot.size());
		} else
			retnFavs = new Vector();
		boolean continueLoop = true;
		// The loop is skipped when there are no favorites and only favorites are wanted, or when
		// there are no accounts at all.
		if ((tmpAcctNumSlot == null || (tmpAcctNumSlot != null && tmpAcctNumSlot.size() == 0))
		        && promptForNonFavs)
			continueLoop = false;
		if (allOrders == null || (allOrders != null && allOrders.size() == 0))
			continueLoop = false;
		if (continueLoop) {
			for (final Iterator iter = allOrders.iterator(); iter.hasNext();) {
				final AccountDescription order = (AccountDescription) iter.next();
				// Stops early once every favorite slot has been matched.
				if ((tmpAcctNumSlot != null && tmpAcctNumSlot.size() == 0) && promptForNonFavs)
					break;
				// Only accounts for which isCancelOnlyOrder holds are considered at all.
				if (OrderEntryUtilities.isCancelOnlyOrder(order)) {
					AccountItem acc = null;
					if (acctNumLookup != null)
						acc = (AccountItem) acctNumLookup.get(order.getDescriptor());
					if (acc != null) {
						// This changes the stored item itself, so the favorite flag and the
						// refreshed name persist in the manager's maps.
						acc.setFavorite(true);
						acc.setAccountName(order.getName());
					}
					if (acc != null && tmpAcctNumSlot != null && tmpAcctNumSlot.size() > 0
					        && tmpAcctNumSlot.containsKey(acc)) {
						boolean dqOrder = false;
						// An account excluded here leaves the slots without being filled. Its slot
						// stays null and the leftover pass below never sees it.
						if (promptForOrderEntry && promptForNonFavs)
							if (OrderEntryUtilities.isSimpleQorOrder(order))
								dqOrder = true;
						if (dqOrder) {
							// Skip this account and drop it from the slots
							tmpAcctNumSlot.remove(acc);
						} else {
							// Remove acct and place in retnFavs member's slot
							retnFavs.set(((Integer) tmpAcctNumSlot.get(acc)).intValue(),
							        new AccountItem(acc));
							tmpAcctNumSlot.remove(acc);
						}
					} else if (!promptForNonFavs) {
						retnItems.addElement(new AccountItem(order.getDescriptor(), order
						        .getName(), true));
					}
				}
			}
		}
		// Favorites not found in the accounts are marked inactive on the stored item but still
		// fill their slot, unless the group filter drops a ScopeKey account. For example,
		// favorites A@0, B@1, C@2 with only A and C found give [A, B (inactive), C].
		if (tmpAcctNumSlot != null && tmpAcctNumSlot.size() > 0) {
			Map.Entry me;
			/*
			 * remaining Account Items in tmpAcctNumSlot were not found in the orders
			 */
			for (final Iterator iter = tmpAcctNumSlot.entrySet().iterator(); iter.hasNext();) {
				me = (Map.Entry) iter.next();
				AccountItem tmpAccItem;
				tmpAccItem = (AccountItem) me.getKey();
				if (tmpAccItem == null)
					continue;
				tmpAccItem.setFavorite(false);
				if ((promptForNonFavs && !showAccountGroups)
				        || (promptForOrderEntry && !placeGroupOrders)) {
					/* do not include AccountGroups */
					if (tmpAccItem.getAccount() instanceof ScopeKey)
						continue;
				}
				retnFavs.set(((Integer) me.getValue()).intValue(), new AccountItem(tmpAccItem));
			}
			tmpAcctNumSlot.clear();
			tmpAcctNumSlot = null;
		}
		if (acctNumLookup != null) {
			acctNumLookup.clear();
			acctNumLookup = null;
		}
		if (promptForNonFavs) {
			if (retnItems != null) {
				retnItems.clear();
				retnItems = null;
			}
		}
		Vector returnItems = null;
		AccountItem acctItem;
		// Compaction drops null slots and keeps the order. With no favorites, returnItems stays
		// null and buildItems returns an empty Vector.
		if (retnFavs != null && retnFavs.size() > 0) {
			returnItems = new Vector(retnFavs.size());
			for (final Iterator iter = retnFavs.iterator(); iter.hasNext();) {
				acctItem = (AccountItem) iter.next();
				if (acctItem != null && acctItem.getAccount() != null)
					returnItems.addElement(acctItem);
			}
			retnFavs.clear();
			retnFavs = null;
		}
		return new Pair2(returnItems, retnItems);
	}

	/**
	 * Save the list of {@link AccountItem} using the {@link ServiceLocator}.
	 */
	final void save() {
		try {
			final XmlNode element = new XmlNode("favorite");
			SortedMap map = null;
			synchronized (lock) {
				if (indexByAccount.size() > 0) {
					// A TreeMap keyed by position writes the items in saved order. Negative
					// positions are left out.
					map = new TreeMap();
					for (final Iterator iter = indexByAccount.entrySet().iterator(); iter
					        .hasNext();) {
						final Map.Entry me = (Map.Entry) iter.next();
						if (((Integer) me.getValue()).intValue() > -1)
							map.put(me.getValue(), me.getKey());
					}
				}
			}
			if (map != null && map.size() > 0) {
				AccountItem item;
				for (final Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
					item = (AccountItem) ((Map.Entry) iter.next()).getValue();
					element.addChild(item.toXml());
				}
				map.clear();
				map = null;
			}
			// The root is saved even when it has no children, so an emptied list replaces the
			// stored one.
			final LoadKey key = new LoadKey(FavoriteAccountsManager.FILENAME, false, true);
			ServiceLocator.getInstance().save(key, element);
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "exception saving " + FavoriteAccountsManager.FILENAME);
		}
	}

	/**
	 * Load the list of {@link AccountItem} using the {@link ServiceLocator}.
	 */
	private void load() {
		try {
			Hashtable hashId = null, hashKey = null;
			XmlNode element = null;
			// In devel or test builds with product type 4, a local settings file is tried first.
			// If it yields null, the code falls back to ServiceLocator.
			if (ProductConfig.isDevelOrTest() && ProductConfig.getProductType() == 4) {
				final XmlFile file = new XmlFile(
				        CVSApplication.getWorkingFolder()
				                + "settings" + File.separator
				                + FavoriteAccountsManager.FILENAME, true);
				element = file.load();
			}
			if (element == null) {
				final LoadKey key = new LoadKey(FavoriteAccountsManager.FILENAME, false, true);
				element = ServiceLocator.getInstance().load(key);
			}
			// With nothing stored, the maps keep their current contents, which are empty at
			// construction.
			if (element == null || (element != null && element.getChildCount() == 0))
				return;
			hashId = new Hashtable(element.getChildCount());
			hashKey = new Hashtable(element.getChildCount());
			int pos = -1;
			AccountItem item;
			for (final Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
				final XmlNode node = (XmlNode) iter.next();
				// Only account and group nodes are read. Other nodes are skipped without using up
				// a position.
				if (!"account".equals(node.getCode()) && !"group".equals(node.getCode()))
					continue;
				item = AccountItem.fromXml(node);
				// Uses the same dense, de-duplicated numbering as rebuildIndex.
				if (item != null && item.getAccount() != null && !hashId.containsKey(item)) {
					hashId.put(item, ++pos);
					hashKey.put(item.getAccount(), item);
				}
			}
			// Both maps are swapped under one lock. Unlike rebuildIndex, loading schedules no save
			// and fires no event.
			synchronized (lock) {
				indexByAccount.clear();
				if (hashId != null && hashId.size() > 0)
					indexByAccount.putAll(hashId);
				accountByKey.clear();
				if (hashKey != null && hashKey.size() > 0)
					accountByKey.putAll(hashKey);
			}
			if (hashId != null) {
				hashId.clear();
				hashId = null;
			}
			if (hashKey != null) {
				hashKey.clear();
				hashKey = null;
			}
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(),
			        "FavoriteAccountsManager.load() file: " + FavoriteAccountsManager.FILENAME);
		}
	}

	/**
	 * Show the dialog for managing favorite accounts.
	 *
	 * @see AccountController
	 */
	public void refresh() {
		ThreadSupport.invokeNowOrLater(new ShowFavoritesDialogTask(this));
	}

	/**
	 * The file to save to in persistence.
	 */
	private static final String	FILENAME	= "oe_favorite_accounts.xml";

}
