package CVS.extensions;

import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

/**
 * Manages a list of the accounts present the handlers for them.
 */
class AccountsManager {

	// the account manager single instance
	private volatile static AccountsManager instance = null;

	// the account descriptors and their handlers
	private ObjectList accountList, handlerList;

	// Create the object instance.
	private AccountsManager() {
		super();
		// The two lists run in parallel: index i in accountList matches index i in handlerList.
		// Every add and remove touches both under this lock.
		accountList = new ObjectList(1);
		handlerList = new ObjectList(1);
	}

	// Create the object instance if none exists.
	public static AccountsManager getInstance() {
		// Double-checked locking; it relies on the field being volatile.
		if (instance == null) {
			synchronized (AccountsManager.class) {
				if (instance == null) {
					// ensures only one instance of the class
					instance = new AccountsManager();
				}
			}
		}
		return instance;
	}

	// Get the instance or null if none was created. 
	public static AccountsManager peekInstance() {
		return instance;
	}

	// Destroy the single instance from memory.
	public static void destroyInstance(final AccountsManager peekInstance) {
		if (instance != null) {
			synchronized (AccountsManager.class) {
				// Only the instance the caller holds is destroyed. A stale reference leaves a
				// newer instance alone.
				if (instance != null && instance == peekInstance) {
					instance.releaseHandlers();
					instance = null;
				}
			}
		}
	}

	// Release all managed handlers.
	private void releaseHandlers() {
		ObjectList viewArray = null;

		// lock the handler list
		synchronized (this) {
			if (handlerList != null) {
				// copy the list: use a clone to release synch!
				viewArray = new ObjectList(handlerList.size());
				// The handlers are copied so they can be released after the lock is dropped, since
				// releasing calls into order entry.
				viewArray.addAll(handlerList.getView());

				handlerList.release();
			}

			if (accountList != null) {
				accountList.release();
			}
		}

		// release the handlers outside the lock
		if (viewArray != null) {
			// Each copied handler is released once, after both lists are emptied.
			for (int i = 0; i < viewArray.size(); i++) {
				((WSAccountHandler) viewArray.get(i)).release();
			}

			viewArray.release();
		}
	}

	// Add an account to the manager.
	public void addAccount(AccountDescription account) {
		// create a time stamp
		long currentTimeMillis = System.currentTimeMillis();

		// find the corresponding handler
		WSAccountHandler handler = getHandler(account);
		try {
			if (handler != null) {
				// update the access time, no locking is necessary, see the field declaration
				handler.setLastAccessTime(currentTimeMillis);
			} else {
				// create a new handler
				WSAccountHandler newHandler = new WSAccountHandler(account);

				// update the access time
				newHandler.setLastAccessTime(currentTimeMillis);

				// add a new handler and it's account
				// synch with the getHandler(AccountDescription)
				synchronized (this) {
					handlerList.add(newHandler);
					accountList.add(account);
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSAccountsManager - create the handler for an account");
		}
	}

	// Remove an account from the manager.
	public void removeAccount(AccountDescription account) {
		WSAccountHandler handler = null;

		try {
			// synch with the getHandler(AccountDescription)
			synchronized (this) {
				// find the account index
				int index = accountList.indexOf(account);
				// Removing an unknown account does nothing.
				if (index >= 0) {
					// remove the account
					accountList.removeRange(index, 1);

					// and the handler
					handler = (WSAccountHandler) handlerList.get(index);
					handlerList.removeRange(index, 1);
				}
			}

			// release the handler
			if (handler != null) {
				// The handler is released outside the lock, for the same reason as in
				// releaseHandlers.
				handler.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSAccountsManager - release the handler for an account");
		}
	}

	// Get an account from the manager.
	public WSAccountHandler getHandler(AccountDescription account) {
		WSAccountHandler handler = null;

		try {
			synchronized (this) {
				// find the account index
				int index = accountList.indexOf(account);
				if (index >= 0) {
					handler = (WSAccountHandler) handlerList.get(index);
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSAccountsManager - get the handler for an account");
		}
		// The result is null when the account is unknown or the lookup failed.
		return handler;
	}
}
