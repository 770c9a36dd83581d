package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;

/**
 * Listener for accounts added to or removed from the accounts manager.
 */
public interface AccountsListener {
	/**
	 * If true, the listener hears only about settings in an open-order state.
	 */
	boolean isGroupFiltered();
	void onAccountsAdded(AccountSettings settings, ObjectListView accounts);
	void onAccountsRemoved(AccountSettings settings, ObjectListView accounts);
}
