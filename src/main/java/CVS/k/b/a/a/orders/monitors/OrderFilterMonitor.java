/*
 * Keeps the orders of one account that pass a PositionFilter, keyed by provider name, account name
 * and filter, and hands each new set to OrderSetListeners. A ProviderMonitor reports when the
 * account appears or leaves, and an AccountMonitor is held while the account exists; both report
 * to the same OrderFilterUpdates object. scheduleRebuild goes through a RefreshScheduler. rebuild
 * builds a fresh list and swaps it into orders under that list's lock before notifying. reset
 * gives both monitors back to the registry.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class OrderFilterMonitor extends UsageCounter implements Refreshable {
	
	private AccountMonitor accountMonitor;
	private OrderFilterUpdates accountListener;
	private ProviderMonitor providerMonitor;
	private ObjectList listeners;
	private String providerName;
	private String accountName;
	private PositionFilter filter;
	/**
	 * Current filtered orders; the contents change only under this list's lock, and listeners
	 * receive its view.
	 */
	private ObjectList orders;
	private RefreshScheduler refreshTask;
	
	OrderFilterMonitor(String providerName, String accountName, PositionFilter filter) {
		this.providerName = providerName;
		this.accountName = accountName;
		this.filter = filter;
		orders = new ObjectList();
		listeners = new ObjectList(5);
		refreshTask = new RefreshScheduler(this);
		accountListener = new OrderFilterUpdates(this);
		// subscribe to the account of interest via provider name
		providerMonitor = MonitorRegistry.getInstance().getProviderMonitor(providerName, accountName);
		providerMonitor.addListener(accountListener);
		if (providerMonitor.getAccount() != null)	// the account exists
			attachAccount(providerMonitor.getAccount());
	}
	
	@Override
	void reset() {
		if (accountMonitor != null) {
			accountMonitor.removeListener(accountListener);
			MonitorRegistry.getInstance().releaseAccountMonitor(accountMonitor);
			accountMonitor = null;
		}
		if (providerMonitor != null) {
			providerMonitor.removeListener(accountListener);
			MonitorRegistry.getInstance().releaseProviderMonitor(providerMonitor);
			providerMonitor = null;
		}
		refreshTask.release();
		listeners.release();
		orders.release();
		// The registry removes this monitor from its list before calling reset, so matches never
		// sees the null filter.
		filter = null;
		super.reset();
	}
	
	public boolean matches(String provider, String accountName, PositionFilter filter) {
		return this.providerName.equals(provider) && this.accountName.equals(accountName)
			&& this.filter.equals(filter);
	}
	
	public AccountDescription getAccount() {
		return accountMonitor == null ? null : accountMonitor.getAccount();
	}
	
	public ObjectListView getOrders() {
		return orders.getView();
	}
	
	final void scheduleRebuild() {
		refreshTask.schedule();
	}
	
	@Override
	public void rebuild() {
		// Fields are copied to locals so one null check covers the whole rebuild even if reset
		// nulls them meanwhile.
		AccountMonitor accountMonitor = this.accountMonitor;
		PositionFilter filter = this.filter;
		if (accountMonitor == null || filter == null) return;
		
		ObjectList newOrders = new ObjectList();
		try {
			ObjectListView orderSnapshot = accountMonitor.getOrders(filter.getSymbol());
			// The source list is locked while it is iterated. A null snapshot or a throwing filter
			// is logged and leaves the new set partial or empty, and that set still replaces
			// orders.
			synchronized(orderSnapshot.getList()) {
				Iterator i = orderSnapshot.iterator();
				while(i.hasNext()) {
					CVSOrder o = (CVSOrder) i.next();
					if (filter.accepts(o))
						newOrders.add(o);
				}
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "RTD - rebuild the orders set for account: " + 
					getAccount() + ", filter: " + filter);
		}
		
		synchronized(orders) {
			orders.clear();
			orders.addAll(newOrders.getView());
		}
		
		notifyListeners(orders.getView());
		
		// The temporary list is released only after its contents were copied into orders.
		newOrders.release();
	}

	// --------------------------------------------------------------------------
	//                                                         Listeners Handling Methods
	// --------------------------------------------------------------------------

	public void addListener(OrderSetListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OrderSetListener listener) {
		listeners.removeIdentity(listener);
	}

	private void notifyListeners(ObjectListView snapshot) {
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				OrderSetListener listener = (OrderSetListener)i.next();
				listener.ordersChanged(snapshot);
			}
		}
	}
	
	// --------------------------------------------------------------------------
	//                                                         Implementation Methods
	// --------------------------------------------------------------------------
	
	void attachAccount(AccountDescription account) {
		// Takes one registry count on the account monitor and only requests a rebuild instead of
		// building the set here.
		accountMonitor = MonitorRegistry.getInstance().getAccountMonitor(account);
		accountMonitor.addListener(accountListener);
		scheduleRebuild();
	}
	
	/**
	 * Clears the set and notifies listeners, so they see an empty list once the account goes away.
	 */
	void detachAccount(AccountDescription account) {
		if (accountMonitor != null) {
			accountMonitor.removeListener(accountListener);
			MonitorRegistry.getInstance().releaseAccountMonitor(accountMonitor);
			accountMonitor = null;
		}
		synchronized(orders) {
			orders.clear();
		}
		// notify the listeners that the orders monitor is empty
		notifyListeners(orders.getView());
	}
}
