/*
 * A scheduled task that refreshes the cached accounts of the given feeds. For each feed it walks a
 * snapshot of the order cache entries. It fetches again each cached account whose provider is that
 * feed, and it collects the cached groups without a provider that hold at least one account of the
 * feed. After all feeds, each collected group is refreshed once from the adapter cache. The run
 * stops at the next check once the task is finished.
 */
package CVS.orderentry2;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.order.FeedSource;
import CVS.order.text.OeLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DailyOEAccountsRefreshTask extends ScheduledTask {
	private FeedSource[] providers = null;
	
	final Account manager;
	
	public DailyOEAccountsRefreshTask(Account manager, FeedSource... providers) {
		Objects.requireNonNull(manager);
		this.manager = manager;
		if (providers != null && providers.length > 0) {
			// The caller's array is copied, so later changes to it don't reach the task. A null or
			// empty argument leaves providers null, which execute reports before exiting.
			this.providers = new FeedSource[providers.length];
			System.arraycopy(providers, 0, this.providers, 0, providers.length);
		}
	}

	@Override
	public void execute() {
		if (isFinished())
			return;

		if (providers == null || providers.length == 0) {
			String msg = "DailyOEAccountsInfoRefreshTask: NULL or empty providers array. Exit Task";
			OeLogger.logger.log(msg);
			ErrorReporter.report(new NullPointerException("DailyOEAccountsInfoRefreshTask: NULL or empty providers array."), getClass(), msg);
			return;
		}

		final String SEPARATOR = "---------------------------------------------------------------------------";
		
		// Copying the entry set gives a snapshot, so fetches that change the cache during the walk
		// don't affect the iteration; the same snapshot is reused for every feed.
		Set accounts = new HashSet(manager.orderCache.entries.entrySet());
		// A set, so a group holding accounts of several feeds is still refreshed only once.
		Set groups = new HashSet();
		
		for (FeedSource feed : providers) {
			if (isFinished())
				return;
			
			OeLogger.logger.log(SEPARATOR + "\nStarting " + feed.toString() + " Cache Auto-Refresh Task\n" + SEPARATOR);
			try {
				for (Iterator iter = accounts.iterator(); iter.hasNext();) {
					if (isFinished())
						return;
					
					Map.Entry entry = (Map.Entry)iter.next();
					AccountDescription account = (AccountDescription)entry.getKey();
					if (feed == account.getProvider()) {
						if (manager.orderCache.isCached(account)) {
							try {
								OeLogger.logger.log("Refreshing Account: " + account.getDisplayName() + " (" + feed + ")");
								// The returned cache is not used; a failure on one account is
								// reported and the walk goes on with the next.
								if (manager.orderCache.fetchAccount(account, manager.forceRefresh, Account.DEFAULT_FORCE_FLAG) == null) {}
							} catch (Exception e) {
								ErrorReporter.report(e, getClass(), "Exception in the daily automatic " + feed.toString() + " accounts refresh task"); 
							}
						}
					} else if (account instanceof AccountGroup2) {
						if (manager.orderCache.isCached(account)) {
							AccountGroup2 group = (AccountGroup2)account;
							// Only groups without their own provider are collected; the inner loop
							// stops at the first member of this feed, so one match is enough.
							if (group.getProvider() == null) {
								for (AccountDescription dd : (Iterable<AccountDescription>) group) {
									if (feed == dd.getProvider()) {
										groups.add(group);
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Exception in the daily automatic " + feed.toString() + " accounts refresh task"); 
			}
			
			OeLogger.logger.log(SEPARATOR + "\nSuccesfully Auto-Refreshed " + feed.toString() + " Cache Data\n" + SEPARATOR);
		}
		
		OeLogger.logger.log(SEPARATOR + "\nStarting groups Auto-Refresh Task (from adapter's cache)\n" + SEPARATOR);
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			if (isFinished())
				return;
				
			AccountGroup2 account = (AccountGroup2)iter.next();
			try {
				OeLogger.logger.log("Refreshing group (from adapter's cache): " + account.getDisplayName());
				manager.orderCache.refreshAccount(account);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "Exception in the daily automatic refresh task for group " + account); 
			}
		}
		OeLogger.logger.log(SEPARATOR + "\nSuccesfully Auto-Refreshed groups Cache Data (from adapter's cache)\n" + SEPARATOR);
	}

}
