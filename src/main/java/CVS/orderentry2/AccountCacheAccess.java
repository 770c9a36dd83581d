package CVS.orderentry2;

import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.OrderCache;

/**
 * The cache of the accounts' orders, positions and status, fetched from their sessions.
 */
public interface AccountCacheAccess {

	boolean isCached(AccountDescription account);

	/**
	 * The account's data; create stores a placeholder at once, refresh fetches it again.
	 */
	OrderCache fetchAccount(AccountDescription account, boolean create, boolean refresh);

	void load(AccountDescription account);

	/**
	 * Stores the account status that a session reported.
	 */
	void applyUpdate(AccountStatusCache update);

	AccountStatusCache getAccountData(AccountDescription account);

	/**
	 * Drops the account's cached data; true when there was some.
	 */
	boolean removeAccount(AccountDescription account);
}
