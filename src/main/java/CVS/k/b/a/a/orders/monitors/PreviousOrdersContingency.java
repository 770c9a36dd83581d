package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountsListener;
import CVS.r.order.AccountSettings;

/**
 * Registered on the accounts manager of a book for one ProviderMonitor: hands the accounts that
 * are added or removed on to it, so it resolves or drops its account.
 */
class PreviousOrdersContingency implements AccountsListener {

	private final ProviderMonitor owner;

	PreviousOrdersContingency(ProviderMonitor owner) {
		this.owner = owner;
	}

	@Override
	public boolean isGroupFiltered() {
		return false;
	}

	@Override
	public void onAccountsAdded(AccountSettings settings, ObjectListView accounts) {
		owner.findAccount(accounts);
	}

	@Override
	public void onAccountsRemoved(AccountSettings settings, ObjectListView accounts) {
		owner.onAccountsRemoved(accounts);
	}
}
