/*
 * Callbacks told when an account description is added or removed, each call also receiving the
 * accounts list view.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;

public interface AccountCacheListener {
	void onAccountAdded(AccountDescription desc, ObjectListView accounts);
	
	void onAccountRemoved(AccountDescription desc, ObjectListView accounts);
}
