package CVS.oak;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.event.ProgressListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

@SuppressWarnings("unchecked")
class OakAccountsCache {
	
	/**
	 * Keyed by MessageView. Every access to the map is guarded by locking the map itself.
	 */
	private HashMap entriesByAccount;
	
	final OakOrderEntryAPI owner;
	
	OakAccountsCache(OakOrderEntryAPI owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		entriesByAccount = new HashMap();
	}
	
	/**
	 * Releases the cached entries of all accounts and clears the accounts cache.
	 */
	public void clearCache() {
		try
		{
			// Unlike the removeAll methods, this releases fills and positions before dropping
			// them.
			synchronized(entriesByAccount)
			{
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();)
				{
					((OakAccountOrders)i.next()).releaseAll();
				}
				entriesByAccount.clear();
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "OAKOrderEntryAPI.AccountsCache.clearCache()");
		}
	}
	
	/**
	 * Clears the orders cache of all accounts.
	 */
	public void removeAllOrders() {
		try
		{
			synchronized(entriesByAccount)
			{
				// These removeAll methods only clear the lists. Nothing is released.
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();) {
					((OakAccountOrders)i.next()).orders.clear();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "OAKOrderEntryAPI.AccountsCache.removeAllOrders()");
		}
	}

	/**
	 * Clears the fills cache of all accounts.
	 */
	public void removeAllFills() {
		try
		{
			synchronized(entriesByAccount) {
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();) {
					((OakAccountOrders)i.next()).fills.clear();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "OAKOrderEntryAPI.AccountsCache.removeAllFills()");
		}
	}

	/**
	 * Clears the positions cache of all accounts.
	 */
	public void removeAllPositions() {
		try
		{
			synchronized(entriesByAccount)
			{
				for (Iterator i = entriesByAccount.values().iterator(); i.hasNext();)
				{
					((OakAccountOrders)i.next()).positions.clear();
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "OAKOrderEntryAPI.AccountsCache.removeAllPositions()");
		}
	}

	/**
	 * Clears orders, fills or positions cache for a given view. If view is null clears it for all accounts.
	 */
	public void clearByType(MessageView view, OakCacheKind type) {
		// A null view clears every account's list. The union list returned by the getters is a
		// fresh copy, so clearing it would have no effect.
		if (view == null) {
			if (type == OakCacheKind.ORDERS) {
				removeAllOrders();
			} else if (type == OakCacheKind.FILLS) {
				removeAllFills();
			} else if (type == OakCacheKind.POSITIONS) {
				removeAllPositions();
			}

		} else {
			if (type == OakCacheKind.ORDERS) {
				getOrders(view).clear();
			} else if (type == OakCacheKind.FILLS) {
				getFills(view).clear();
			} else if (type == OakCacheKind.POSITIONS) {
				getPositions(view).clear();
			}
		}
	}

	/**
	 * Gets orders cache for a view. Note that current implementation never returns null.
	 * If view is null "union" cache for all accounts is returned.
	 */
	public ObjectList getOrders(MessageView view) {
		synchronized(entriesByAccount) {
			if (view == null) {
				// A null view gives a new list merging all accounts. Changes to that list never
				// reach the cache.
				ObjectList	allOrders = new ObjectList();
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();) {
					OakAccountOrders v = (OakAccountOrders)i.next();
					if (v != null) {
						allOrders.addAll(v.orders.getView());
					}
				}
				return allOrders;
			}
			OakAccountOrders accountOrders = (OakAccountOrders)entriesByAccount.get(view);
			// An unknown view gets an empty entry created and registered. Any lookup therefore
			// adds the view to the map.
			if(accountOrders == null) {
				accountOrders = new OakAccountOrders(owner);
				entriesByAccount.put(view, accountOrders);
				// The live list is returned and used outside the lock, so callers share it with
				// other threads.
				return accountOrders.orders;
			}
			return accountOrders.orders;
		}
	}

	/**
	 * Gets fills cache for a view. Note that current implementation never returns null.
	 * If view is null "union" cache for all accounts is returned.
	 */
	public ObjectList getFills(MessageView view) {
		synchronized(entriesByAccount) {
			if (view == null) {
				ObjectList	allFills = new ObjectList();
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();) {
					OakAccountOrders v = (OakAccountOrders)i.next();
					if (v != null) {
						allFills.addAll(v.fills.getView());
					}
				}
				return allFills;
			}
			// Same lazy creation as getOrders. An unknown view is registered on first access.
			OakAccountOrders	accountOrders = (OakAccountOrders)entriesByAccount.get(view);
			if(accountOrders == null) {
				accountOrders = new OakAccountOrders(owner);
				entriesByAccount.put(view, accountOrders);
				return accountOrders.fills;
			}
			return accountOrders.fills;
		}
	}

	/**
	 * Gets positions cache for a view. Note that current implementation never returns null.
	 * If view is null "union" cache for all accounts is returned.
	 */
	public ObjectList getPositions(MessageView view) {
		synchronized(entriesByAccount) {
			if (view == null) {
				ObjectList	allPositions = new ObjectList();
				for(Iterator i = entriesByAccount.values().iterator(); i.hasNext();) {
					OakAccountOrders v = (OakAccountOrders)i.next();
					if (v != null) {
						allPositions.addAll(v.positions.getView());
					}
				}
				return allPositions;
			}
			// Same lazy creation as getOrders. An unknown view is registered on first access.
			OakAccountOrders	accountOrders = (OakAccountOrders)entriesByAccount.get(view);
			if(accountOrders == null) {
				accountOrders = new OakAccountOrders(owner);
				entriesByAccount.put(view, accountOrders);
				return accountOrders.positions;
			}
			return accountOrders.positions;
		}
	}

	/**
	 * Orders are copied one by one, so the snapshot does not change when cached orders are
	 * updated.
	 */
	public ObjectListView getOrdersSnapshot(MessageView descriptor, ProgressListener listener) {
		ObjectList snapshot = new ObjectList();
		ObjectList cache = getOrders(descriptor);
		if (cache != null) {
			for(int ii = 0; ii < cache.size(); ++ii) {
				CVSOrder order = (CVSOrder) cache.get(ii);
				snapshot.add(new CVSOrder(order));
			}
		}
		return snapshot.getView();
	}

	/**
	 * Only the list is copied. The fills in the snapshot are the cached objects themselves.
	 */
	public ObjectListView getFillsSnapshot(MessageView descriptor, ProgressListener listener) {
		ObjectList snapshot = new ObjectList();
		ObjectList cache = getFills(descriptor);
		if (cache != null) {
			snapshot.addAll(cache.getView());
		}
		return snapshot.getView();
	}

	/**
	 * Only the list is copied. The positions in the snapshot are the cached objects themselves.
	 */
	public ObjectListView getPositionsSnapshot(MessageView descriptor, ProgressListener listener) {
		ObjectList snapshot = new ObjectList();
		ObjectList cache = getPositions(descriptor);
		if (cache != null) {
			snapshot.addAll(cache.getView());
		}
		return snapshot.getView();
	}

	protected boolean hasAccount(MessageView account) {
		// Only accounts present in the owner's accounts map are cached. Items for other accounts
		// are dropped.
		if(!owner.accounts.containsKey(account))
			return false;
		
		return true;
	}
	
	/**
	 * Adds an order to the orders cache of its account if that account is known.
	 */
	public void addFill(CVSOrder order)
	{
		if(order != null)
		{
			if(!hasAccount(order.getAccount()))
				return;

			ObjectList cache = getOrders(order.getAccount());
			cache.add(order);
		}
	}

	/**
	 * Adds a fill to the fills cache of its account if that account is known.
	 */
	public void addOrder(FilledOrder fill)
	{
		if(fill != null)
		{
			if(!hasAccount(fill.getContract()))
				return;
			ObjectList cache = getFills(fill.getContract());
			cache.add(fill);
		}
	}

	/**
	 * Adds a position to the positions cache of its account if that account is known.
	 */
	public void addPosition(OpenOrder position)
	{
		if(position != null)
		{
			if(!hasAccount(position.getContract()))
				return;
			ObjectList cache = getPositions(position.getContract());
			cache.add(position);
		}
	}
	
	private CVSOrder findOrderForAccount(String orderId, AccountDescription account) {
		return findOrder(orderId, (account != null) ? account.getDescriptor() : null);
	}
	
	/**
	 * A null id finds nothing. Otherwise the first order whose own id matches is returned.
	 */
	private CVSOrder findOrder(String orderId, MessageView descrptr) {
		if (orderId == null)
			return null;
		try {
			ObjectList cache = getOrders(descrptr);
			for (int i = 0; i < cache.size(); i++) {
				CVSOrder order = (CVSOrder) cache.get(i);
				if (order != null) {
					String thisOrderId = order.getThisOrderId();
					if (thisOrderId != null) {
						if (thisOrderId.equals(orderId))
							return order;
					}
				}
			}
			return null;

		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Exception while looking for order:" + orderId + " in OAKOrderEntryAPI orders cache");
			return null;
		}
	}
	
	private void removeOrder(FilledOrder anOrder)
	{
		ObjectList cache = getFills(anOrder.getContract());
		if (cache != null)
		{
			// Scans from the end and removes only the last fill whose order key matches.
			for (int i = cache.size() - 1; i >= 0; i--)
			{
				FilledOrder order = (FilledOrder) cache.get(i);
				if (order.getOrderId() != null)
				{
					if (order.getOrderId().equals(anOrder.getOrderId()))
					{
						cache.removeRange(i, 1);
						return;
					}
				}
			}
		}
		
	}

}
