/*
 * Callbacks that ProviderMonitor makes when its matched account is found or removed.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.orderentry2.AccountDescription;

public interface AccountListener {
	void accountAdded(AccountDescription account);
	void accountRemoved(AccountDescription account);
}
