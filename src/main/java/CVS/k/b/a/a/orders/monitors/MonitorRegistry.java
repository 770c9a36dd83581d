/*
 * Process-wide singleton that shares monitors among users, keyed by the inputs that created them.
 * Each get method scans its list for a match, creates and appends a new monitor when none matches,
 * then increments its count. Each release decrements the count and, at zero, removes the monitor
 * from its list and resets it. Every get and release is synchronized on the registry, so lookup,
 * creation and counting cannot interleave. Callers pair each get with one release and stop using a
 * monitor after its last release.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;

public class MonitorRegistry {
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built registry to
	 * other threads.
	 */
	private static volatile MonitorRegistry instance  = null;
	
	private ObjectList accountMonitors;
	private ObjectList orderFilterMonitors;
	private ObjectList selectorMonitors;
	private ObjectList providerMonitors;
	
	public static MonitorRegistry getInstance() {
		if (instance == null) {
			synchronized(MonitorRegistry.class) {
				if (instance == null)
					instance = new MonitorRegistry();
			}
		}
		return instance;
	}
	
	private MonitorRegistry() {
		accountMonitors = new ObjectList(1);
		orderFilterMonitors = new ObjectList(1);
		selectorMonitors = new ObjectList(1);
		providerMonitors = new ObjectList(1);
	}
	
	public synchronized AccountMonitor getAccountMonitor(AccountDescription account) {
		// A null account returns null and adds no count.
		if (account == null) return null;
		
		AccountMonitor ret = null;
		for(int i = 0; i < accountMonitors.size(); i++) {
			AccountMonitor m = (AccountMonitor) accountMonitors.get(i);
			if (m.getAccount().equals(account)) {
				ret = m;
				break;
			}
		}
		
		if (ret == null) {
			ret = new AccountMonitor(account);
			accountMonitors.add(ret);
		}
		
		// Example: the first request for an account creates a monitor with count 1, and a second
		// equal request returns the same monitor with count 2. Two releases then remove and reset
		// it.
		ret.increment();
		return ret;
	}
	
	public synchronized void releaseAccountMonitor(AccountMonitor m) {
		if (m == null) return;
		
		m.decrement();
		if (m.getCount() == 0) {
			accountMonitors.removeIdentity(m);
			m.reset();
		}
	}
	
	public synchronized OrderFilterMonitor getOrderFilterMonitor(String providerId, 
			String accountId, PositionFilter filter) {
		// Any null key returns null; matching uses the monitor's own matches method, which
		// includes filter equality.
		if (providerId == null || accountId == null || filter == null)
			return null;
		
		OrderFilterMonitor ret = null;
		for(int i = 0; i < orderFilterMonitors.size(); i++) {
			OrderFilterMonitor m = (OrderFilterMonitor) orderFilterMonitors.get(i);
			if (m.matches(providerId, accountId, filter)) {
				ret = m;
				break;
			}
		}
		
		if (ret == null) {
			ret = new OrderFilterMonitor(providerId, accountId, filter);
			orderFilterMonitors.add(ret);
		}
		
		ret.increment();
		return ret;
	}
	
	public synchronized PositionFeed getSelectorMonitor(String providerId, 
			String accountId, OrderFilter filter) {
		
		if (providerId == null || accountId == null || filter == null)
			return null;
		
		PositionFeed ret = null;
		for(int i = 0; i < selectorMonitors.size(); i++) {
			PositionFeed m = (PositionFeed) selectorMonitors.get(i);
			if (m.matches(providerId, accountId, filter)) {
				ret = m;
				break;
			}
		}
		
		if (ret == null) {
			ret = new PositionFeed(providerId, accountId, filter);
			selectorMonitors.add(ret);
		}
		
		ret.increment();
		return ret;
	}
	
	public synchronized void releaseOrderFilterMonitor(OrderFilterMonitor m) {
		if (m == null) return;
		
		m.decrement();
		if (m.getCount() == 0) {
			orderFilterMonitors.removeIdentity(m);
			m.reset();
		}
	}
	
	public synchronized void releaseSelectorMonitor(PositionFeed m) {
		if (m == null) return;
		
		m.decrement();
		if (m.getCount() == 0) {
			selectorMonitors.removeIdentity(m);
			m.reset();
		}
	}
	
	
	/**
	 * Unlike an account monitor, a provider monitor exists before its account is found.
	 * OrderFilterMonitor's constructor calls this while getOrderFilterMonitor holds the registry
	 * lock, which works because the lock is reentrant.
	 */
	public synchronized ProviderMonitor getProviderMonitor(String providerId, String accountName) {
		
		if (providerId == null || accountName == null)
			return null;
		
		ProviderMonitor ret = null;
		for(int i = 0; i < providerMonitors.size(); i++) {
			ProviderMonitor m = (ProviderMonitor) providerMonitors.get(i);
			if (m.matches(providerId, accountName)) {
				ret = m;
				break;
			}
		}
		
		if (ret == null) {
			ret = new ProviderMonitor(providerId, accountName);
			providerMonitors.add(ret);
		}
		
		ret.increment();
		return ret;
	}
	
	public synchronized void releaseProviderMonitor(ProviderMonitor m) {
		if (m == null) return;
		
		m.decrement();
		if (m.getCount() == 0) {
			providerMonitors.removeIdentity(m);
			m.reset();
		}
	}
}
