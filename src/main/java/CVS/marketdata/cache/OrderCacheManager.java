/*
 * Keeps each account's orders, fills and positions in a ContractCaches entry of a map keyed by
 * account, locking on that map for every access. With a null account the getters return a new list
 * merged from every entry's view. A non-null account returns that entry's live list, creating an
 * empty entry on first use. Add methods file records by key, clear methods empty one or all kinds,
 * and copy methods return views of new lists.
 */
package CVS.marketdata.cache;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.event.ProgressListener;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

class OrderCacheManager {

	/**
	 * Keys are MessageView accounts and values are ContractCaches; the map itself is the lock
	 * object for all access.
	 */
	private HashMap caches;
	final Indicator2 session;

	OrderCacheManager(Indicator2 session) {
		Objects.requireNonNull(session);
		this.session = session;
		caches = new HashMap();
	}

	/**
	 * Unlike the three clear methods below, this calls ContractCaches.clear, which releases fills
	 * and positions, and then drops every account entry.
	 */
	public void clear() {
		synchronized (caches) {
			for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
				cc.clear();
			}
			caches.clear();
		}
	}

	/**
	 * Only the lists are emptied; the account entries stay and no release is called.
	 */
	public void clearOrders() {
		synchronized (caches) {
			for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
				cc.orders.clear();
			}
		}
	}

	public void clearFills() {
		synchronized (caches) {
			for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
				cc.fills.clear();
			}
		}
	}

	public void clearPositions() {
		synchronized (caches) {
			for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
				cc.positions.clear();
			}
		}
	}

	/**
	 * A null account empties that kind of list for every account; otherwise only that account's
	 * list is emptied, creating its entry if it did not exist.
	 */
	public void clearCache(MessageView account, CacheType cacheType) {
		if (account == null) {
			if (cacheType == CacheType.ORDERS) {
				clearOrders();
			} else if (cacheType == CacheType.FILLS) {
				clearFills();
			} else if (cacheType == CacheType.POSITIONS) {
				clearPositions();
			}
		} else if (cacheType == CacheType.ORDERS) {
			getOrders(account).clear();
		} else if (cacheType == CacheType.FILLS) {
			getFills(account).clear();
		} else if (cacheType == CacheType.POSITIONS) {
			getPositions(account).clear();
		}
	}

	public ObjectList getOrders(MessageView account) {
		synchronized (caches) {
			// The merged list is a separate list, so adding to or clearing it leaves the cached
			// lists unchanged.
			if (account == null) {
				// Merge of all views of the orders.
				ObjectList all = new ObjectList();
				for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
					if (cc != null)
						all.addAll(cc.orders.getView());
				}
				return all;
			}
			ContractCaches cc = (ContractCaches) caches.get(account);
			if (cc == null) {
				cc = new ContractCaches(session);
				caches.put(account, cc);
				return cc.orders;
			}
			return cc.orders;
		}
	}

	public ObjectList getFills(MessageView account) {
		synchronized (caches) {
			if (account == null) {
				// Merge of all views.
				ObjectList all = new ObjectList();
				for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
					if (cc != null)
						all.addAll(cc.fills.getView());
				}
				return all;
			}
			ContractCaches cc = (ContractCaches) caches.get(account);
			if (cc == null) {
				cc = new ContractCaches(session);
				caches.put(account, cc);
				return cc.fills;
			}
			return cc.fills;
		}
	}

	public ObjectList getPositions(MessageView account) {
		synchronized (caches) {
			if (account == null) {
				// Merge of all views.
				ObjectList all = new ObjectList();
				for (ContractCaches cc : (Collection<ContractCaches>) caches.values()) {
					if (cc != null)
						all.addAll(cc.positions.getView());
				}
				return all;
			}
			ContractCaches cc = (ContractCaches) caches.get(account);
			if (cc == null) {
				cc = new ContractCaches(session);
				caches.put(account, cc);
				return cc.positions;
			}
			return cc.positions;
		}
	}

	/**
	 * Every record passes here; a subclass can override this filter, which addOrder, addFill and
	 * addPosition consult before storing.
	 */
	protected boolean isAllowed(MessageView search) {
		return true;
	}

	public void addOrder(CVSOrder order) {
		if (order == null) {
			return;
		}
		if (!isAllowed(order.getAccount())) {
			return;
		}
		getOrders(order.getAccount()).add(order);
	}

	public void removeOrder(CVSOrder order) {
		if (order == null) {
			return;
		}
		getOrders(order.getAccount()).removeIdentity(order);
	}

	public void addFill(FilledOrder fill) {
		if (fill == null) {
			return;
		}
		// A fill is checked and filed under the key from getContract rather than getAccount.
		if (!isAllowed(fill.getContract())) {
			return;
		}
		getFills(fill.getContract()).add(fill);
	}

	public void addPosition(OpenOrder position, MessageView search) {
		if (position == null) {
			return;
		}
		if (!isAllowed(position.getContract())) {
			return;
		}
		// The position is filed under the search key given by the caller, not under a key taken
		// from the position.
		getPositions(search).add(position);
	}

	/**
	 * Scans the orders of one account, or of all accounts when search is null, and returns the
	 * first whose getThisOrderId equals clientOrderId; a null id, no match or any thrown error
	 * gives null, and errors are reported.
	 */
	private CVSOrder findOrderByClientId(String clientOrderId, MessageView search) {
		if (clientOrderId == null) {
			return null;
		}
		CVSOrder order = null;
		try {
			ObjectList orders = getOrders(search);
			int c = orders.size();
			for (int i = 0; i < c; i++) {
				CVSOrder o = (CVSOrder) orders.get(i);
				if (o != null && o.getThisOrderId() != null && o.getThisOrderId().equals(clientOrderId)) {
					order = o;
					break;
				}
			}
			return order;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Exception while looking for order:" + clientOrderId + " in TTOrderEntryAPI orders cache");
			return null;
		}
	}

	/**
	 * Passes the description's descriptor as the search key, or null to search every account.
	 */
	private CVSOrder findOrder(String clientOrderId, AccountDescription search) {
		return findOrderByClientId(clientOrderId, (search != null) ? search.getDescriptor() : null);
	}
	
	public ObjectListView copyOrders(MessageView search, ProgressListener progressListener) {
		ObjectList list = new ObjectList();
		ObjectList all = getOrders(search);
		if (all != null) {
			int n = all.size();
			for (int j = 0; j < n; j++) {
				CVSOrder feedOrder = (CVSOrder) all.get(j);
				// Each order is copied with the CVSOrder constructor, so callers get new order
				// objects, whereas copyFills and copyPositions put the existing fill and position
				// objects into their new lists.
				list.add(new CVSOrder(feedOrder));
			}
		}
		return list.getView();
	}

	public ObjectListView copyFills(MessageView account, ProgressListener progressListener) {
		ObjectList list = new ObjectList();
		ObjectList fills = getFills(account);
		if (fills != null) {
			list.addAll(fills.getView());
		}
		return list.getView();
	}

	public ObjectListView copyPositions(MessageView account, ProgressListener progressListener) {
		ObjectList list = new ObjectList();
		ObjectList positions = getPositions(account);
		if (positions != null) {
			list.addAll(positions.getView());
		}
		return list.getView();
	}
}
