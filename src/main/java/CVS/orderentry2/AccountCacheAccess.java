package CVS.orderentry2;

import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.OrderCache;

/**
 * Per-account cache access: check, fetch an order cache with connect and refresh flags, load, and
 * status caches.
 */
public interface AccountCacheAccess {

	boolean isCached(AccountDescription account);

	OrderCache fetchOrderCache(AccountDescription account, boolean forceConnect, boolean forceRefresh);

	void load(AccountDescription account);

	void register(AccountStatusCache customPool);

	AccountStatusCache getStatusCache(AccountDescription synthAccount);
}
