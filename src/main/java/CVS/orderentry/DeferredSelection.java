package CVS.orderentry;

import CVS.orderentry2.AccountDescription;

/**
 * Lists the accounts of the combo again with this account selected, on the event thread.
 */
class DeferredSelection implements Runnable {

	final AccountsComboBox combo;
	final AccountDescription account;

	DeferredSelection(AccountsComboBox combo, AccountDescription account) {
		this.combo = combo;
		this.account = account;
	}

	@Override
	public void run() {
		combo.rebuildAccounts(account);
	}
}
