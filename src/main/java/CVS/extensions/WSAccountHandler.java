package CVS.extensions;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Manages account registration/un-registration action.
 */
class WSAccountHandler extends LifecycleObject {

	// the account reference
	private AccountDescription account;

	// the order entry reference
	private OrderEntryAPI orderEntry;

	// idle time check task
	private HandlerIdleTask idleTask;

	// holds the last access time stamp: synch not required
	private volatile long lastAccessTime;

	// Create the object instance.
	public WSAccountHandler(AccountDescription account) {
		// The stamp is set before the idle task is attached, so its first check never compares
		// against zero.
		lastAccessTime = System.currentTimeMillis();
		this.account = account;

		// create and activate the idle monitor
		idleTask = new HandlerIdleTask(this);
		// The task first runs after one second and then every second. It does nothing until
		// activated.
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(idleTask, 1000L, 1000L);
		idleTask.activate();

		// register the account with the order entry
		registerAccount();
	}

	// Release the object.
	@Override
	public void release() {
		// already released
		if (isReleased2()) {
			// A second release returns here, so unregistering happens at most once.
			return;
		}

		// de-activate the idle monitor
		if (idleTask != null) {
			// Cancel the idle task first so it cannot call removeFromManager while this handler is
			// being torn down.
			idleTask.cancel();
		}

		// unregister the account from the order entry
		unregisterAccount();
		// The account is cleared only after unregisterAccount, which needs it.
		account = null;
		super.release();
	}

	// Unregister the account.
	private void unregisterAccount() {
		// check the account reference
		if (account == null) {
			return;
		}

		// get the orderentry module
		orderEntry = OrderEntryAPI.getInstance();

		try {
			TradingMode tradingMode = account.getDescriptor().getOrder();
			if (orderEntry != null) {
				// Unregistering reopens the account in order entry, reversing the close done in
				// registerAccount.
				orderEntry.reopenAccount(account, tradingMode);
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSAccountHandler - unregister the account " + account);
		}
	}

	// Register the account.
	private void registerAccount() {
		// check the account reference
		if (account == null) {
			return;
		}

		// get the orderentry module
		orderEntry = OrderEntryAPI.getInstance();

		try {
			TradingMode tradingMode = account.getDescriptor().getOrder();
			if (orderEntry != null) {
				orderEntry.closeAccount(account, tradingMode);
				if (!orderEntry.isAccountOpen(account, tradingMode)) {
					// The account is cleared only when closing actually left it not open.
					orderEntry.clearAccount(account, tradingMode);
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSAccountHandler - unregister the account " + account);
		}
	}

	// Set the last access time.
	public void setLastAccessTime(final long newLastAccessTime) {
		lastAccessTime = newLastAccessTime;
	}

	// Get the last access time.
	final long getLastAccessTime() {
		return lastAccessTime;
	}

	// Remove this object from its manager.
	final void removeFromManager() {
		// get the account store
		AccountsManager store = AccountsManager.peekInstance();
		if (store != null) {
			// removeAccount releases this handler. Nothing happens when no manager exists.
			store.removeAccount(account);
		}
	}

}
