/*
 * Runs in the background to choose the account that the order entry controller shows for the
 * manager's trading mode, and sets it when the account's connection allows. The first active
 * cancel-only account is chosen. In live mode, with forceLoad, the
 * DefaultToEntireBookInLiveTrading setting on and more than one regular account, the entire-book
 * item is chosen instead. removeAccount is called on the callback for the chosen account before it
 * is set.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.order.event.ProgressTracker;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.TradingSession;

import java.util.Iterator;
import java.util.Objects;

class LoadAccountDataTask extends RunnableTask {
	OrderEntryCache callback;
	boolean forceLoad;
	ProgressTracker taskHandle;
	
	final Account manager;
	
	public LoadAccountDataTask(Account manager, OrderEntryCache callback, boolean forceLoad, ProgressTracker relatedWork) {
		Objects.requireNonNull(manager);
		this.manager = manager;
		this.callback = callback;
		this.forceLoad = forceLoad;
        this.taskHandle = relatedWork;
	}

	@Override
	protected void execute() {
		try {
			Boolean defaults = (Boolean)OrderEntrySettings.getInstance().getValue("DefaultToEntireBookInLiveTrading");
			
			// This first value is always replaced below: by the first cancel-only account, or by
			// null when none is found.
			AccountDescription description = (AccountDescription)manager.accountsManager.getActiveAccounts().first();
			boolean found = false;
			ObjectListView accounts = manager.accountsManager.getActiveAccounts();
			for (Iterator iter = accounts.iterator(); iter.hasNext();) {
				if (manager.isAborted())
					return;
				
				AccountDescription acc = (AccountDescription)iter.next();
				if (OrderEntryUtilities.isCancelOnlyOrder(acc)) {
					description = acc;
					found = true;
					break;
				}
			}
			
			if (!found)
				description = null;
			
			// With live mode, forceLoad, the setting true and, for example, two regular accounts,
			// the entire-book item replaces even a cancel-only account found above.
			if (manager.tradingMode == TradingMode.LIVE && forceLoad && defaults.booleanValue() &&
					manager.accountsManager.countAccountsOfTypes(new AccountType[] { AccountType.REGULAR }) > 1) {
				description = manager.groupManager.getEntireBookItem();
			}

			callback.removeAccount(description);

			AccountSettings settings = description != null ? description.getSettings() : null;
			
			TradingSession session = manager.getSession(settings);
			// A missing session counts as disconnected.
			ConnectionState connectionState = session != null ? session.getConnectionState() : ConnectionState.DISCONNECTED;
			
			synchronized (manager.lock) {
				// The account is set when there is none, when it has no settings, or when its
				// session is neither disconnected nor disconnecting; otherwise the progress
				// tracker is finished instead.
				if (description == null || description.getSettings() == null || 
						(connectionState != ConnectionState.DISCONNECTED && connectionState != ConnectionState.DISCONNECTING))
					OrderEntryController.getInstance().setAccount(description, manager.tradingMode);
				else
                    taskHandle.finish();
			}
		} catch (Throwable t) {
			// Any throwable is reported here rather than thrown out of the task.
			ErrorReporter.report(t, getClass(), "exception in LoadAccountDataRunnable class"); 
		}
	}
}
