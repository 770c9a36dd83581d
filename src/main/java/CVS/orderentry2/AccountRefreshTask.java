/*
 * Runs in the background to reload one account from the server and then refresh each other account
 * or group linked to it from the adapter cache. It returns at once when the owning
 * ConnectionTask's manager is aborted, and it reaches the order cache and accounts manager through
 * that manager.
 */
package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;
import CVS.order.text.OeLogger;

import java.util.Iterator;
import java.util.Objects;

class AccountRefreshTask extends RunnableTask {
	final AccountDescription account;
	final ConnectionTask connectionTask;
	
	AccountRefreshTask(ConnectionTask connectionTask, AccountDescription account) {
		super();
		this.account = account;
		Objects.requireNonNull(connectionTask);
		this.connectionTask = connectionTask;
	}

	@Override
	public void execute() {
		if (connectionTask.manager.isAborted())
			return;
		
		OeLogger.logger.log("AUTO-REFRESH START for account " + account + "---------------------");
		OeLogger.logger.log("ACCOUNT_DATA_UPDATED -> RefreshFromServer: " + account + "=" + account.getId());
		connectionTask.manager.orderCache.reloadAccount(account);
		ObjectListView linkedAccounts = connectionTask.manager.accountsManager.getAccountAndGroups(account);
		if (linkedAccounts != null && linkedAccounts.size() > 0) {
			// The loop runs over a copy, so changes to the manager's list during the refreshes
			// don't affect which accounts are visited.
			ObjectList copy = new ObjectList(linkedAccounts.size());
			copy.addAll(linkedAccounts);
			for (Iterator iter = copy.iterator(); iter.hasNext();) {
				AccountDescription linkedAccount = (AccountDescription)iter.next();
				// The account itself was just reloaded from the server, so it is skipped here, as
				// are null entries.
				if (linkedAccount != null && !linkedAccount.equals(account)) {
					OeLogger.logger.log("ACCOUNT_DATA_UPDATED -> RefreshFromAdapterCache: " + linkedAccount + "=" + linkedAccount.getId());
					connectionTask.manager.orderCache.refreshAccount(linkedAccount);
				}
			}
		}
		OeLogger.logger.log("AUTO-REFRESH STOP for account " + account + "---------------------");
 	}
}
