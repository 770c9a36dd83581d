/*
 * Runs in the background to refresh one connection's accounts. Each account in the given set is
 * reloaded from the server; then each adapter account that is cached but not in the set is
 * refreshed from the adapter cache. The pass is bracketed by RELOAD_CACHED_ACCOUNTS start and end
 * events on the manager's dispatcher for its trading mode.
 */
package CVS.orderentry2;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.r.order.AccountSettings;
import CVS.order.text.OeLogger;
import CVS.events.EventType;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

class ConnectionRefreshTask extends RunnableTask {
	final AccountSettings connection;
	final Set accounts;
    /**
     * Prefixes the log and error messages, so the lines of one refresh can be told apart.
     */
    final String logPrefix;
    final List adapterAccounts;
	final ConnectionTask connectionTask;
	
	ConnectionRefreshTask(ConnectionTask connectionTask, AccountSettings connection, Set accounts, String logPrefix, List adapterAccounts) {
		super();
		this.connection = connection;
		this.accounts = accounts;
		this.logPrefix = logPrefix;
		this.adapterAccounts = adapterAccounts;
		Objects.requireNonNull(connectionTask);
		this.connectionTask = connectionTask;
	}

	@Override
	protected void execute() {
		// An abort before the start returns without firing either event, so listeners never see an
		// unmatched end.
		if (connectionTask.manager.isAborted())
			return;
		
		OeLogger.logger.log("AUTO-REFRESH START for connection " + connection + "---------------------");
		connectionTask.manager.dispatcher.fireActionStarted(EventType.RELOAD_CACHED_ACCOUNTS, connectionTask.manager.tradingMode);
		for (Iterator iter = accounts.iterator(); iter.hasNext();) {
			// Stopping on abort still reaches fireActionEnded, so listeners get the end event.
			if (connectionTask.manager.isAborted())
				break;
			
			AccountDescription acc = (AccountDescription)iter.next(); 
			try {
				if (acc != null) {
					OeLogger.logger.log(logPrefix + " -> RefreshFromServer account: " + acc + "=" + acc.getId());
					connectionTask.manager.orderCache.reloadAccount(acc);
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), logPrefix + " RefreshFromServer on " + acc);
			}
		}
		
		// The second loop checks for an abort too, so an abort between the loops skips it but
		// still fires the end event.
		for (Iterator iter = adapterAccounts.iterator(); iter.hasNext();) {
			if (connectionTask.manager.isAborted())
				break;
			
			AccountDescription acc = (AccountDescription)iter.next();
			try {
				// Accounts in the set were just reloaded from the server, so they are not
				// refreshed again; uncached ones are skipped.
				if (acc != null && connectionTask.manager.orderCache.isCached(acc) && !accounts.contains(acc)) {
					OeLogger.logger.log(logPrefix + " -> RefreshFromAdapterCache account: " + acc + "=" + acc.getId());
					connectionTask.manager.orderCache.refreshAccount(acc);
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "Exception for " + logPrefix + " -> RefreshFromAdapterCache account: " + acc);
			}
		}
		connectionTask.manager.dispatcher.fireActionEnded(EventType.RELOAD_CACHED_ACCOUNTS, connectionTask.manager.tradingMode);
		OeLogger.logger.log("AUTO-REFRESH STOP for connection " + connection + "---------------------");
 	}
}
