/*
 * Keeps one RouteCache per DataSourceSettings instance in a process-wide list. storeRoute creates
 * the cache on demand, while lookupRoute only reads. Every access to the list locks on it, and a
 * cache whose settings changed is emptied the next time it is fetched. clearAll releases and drops
 * all caches.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Exchange;
import CVS.contract.TradingMode;

/**
 * Manages cached routing sessions and their associated result lists.
 */
class RouterRegistry {

	private ObjectList cache = new ObjectList();
	private static volatile RouterRegistry instance = null;

	/**
	 * Synchronized so concurrent first calls build only one registry.
	 */
	public static synchronized RouterRegistry getInstance() {
		if (instance == null) {
			instance = new RouterRegistry();
		}
		return instance;
	}

	private RouterRegistry() {
	}

	public void storeRoute(DataSourceSettings config, ContractType orderType, DataSetType dataType, Exchange exchange,
			TradingMode sessionType, DataSource2 result) {
		// Find-then-update or append happens under the list lock, so two stores for the same key
		// do not both append.
		synchronized (cache) {
			RouteCache session = getOrCreateSession(config, true);
			RouteEntry entry = session.findEntry(orderType, dataType, exchange, sessionType);
			if (entry != null) {
				entry.result = result;
			} else {
				session.addEntry(orderType, dataType, exchange, sessionType, result);
			}
		}
	}

	/**
	 * Never creates a cache: an unknown settings object or missing entry returns null, which
	 * routeOrder treats as a miss.
	 */
	public DataSource2 lookupRoute(DataSourceSettings config, ContractType orderType, DataSetType dataType,
			Exchange exchange, TradingMode sessionType) {
		RouteCache session = getOrCreateSession(config, false);
		if (session == null)
			return null;
		RouteEntry entry = session.findEntry(orderType, dataType, exchange, sessionType);
		return entry == null ? null : entry.result;
	}

	public void clearAll() {
		synchronized (cache) {
			// Each cache is released before the list is cleared.
			for (int i = 0; i < cache.size(); i++) {
				((RouteCache) cache.get(i)).release();
			}
			cache.clear();
		}
	}

	private RouteCache getOrCreateSession(DataSourceSettings config, boolean create) {
		RouteCache session = null;
		synchronized (cache) {
			for (int i = 0; i < cache.size(); i++) {
				RouteCache candidate = (RouteCache) cache.get(i);
				// Settings are matched by reference, so an equal but distinct settings object gets
				// its own cache.
				if (candidate.getSource() == config) {
					session = candidate;
					break;
				}
			}
			if (session == null) {
				if (create) {
					session = new RouteCache(this, config);
					cache.add(session);
				}
			} else if (session.isStale()) {
				// Refreshing on fetch means entries computed under older settings are never
				// returned.
				session.refresh();
			}
			return session;
		}
	}
}
