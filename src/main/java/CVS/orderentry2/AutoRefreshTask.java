/*
 * Refreshes an owner's order cache in one pass. Every account in the given set is refreshed from
 * the server, then every cached account outside that set is reloaded from the adapter cache. The
 * run is bracketed by RELOAD_CACHED_ACCOUNTS events on the owner's dispatcher. A failure on one
 * account is reported and skipped, so the remaining accounts still run.
 */
package CVS.orderentry2;

import CVS.events.EventType;
import CVS.order.text.OeLogger;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

class AutoRefreshTask extends RunnableTask {
  final String name;
  final AccountSettings connection;
  final Set accounts;
  final String label;
  final List cachedAccounts;
  final Account owner;
/**
 * The owner must be non-null; the other arguments are stored as given and used only by execute.
 */
AutoRefreshTask(Account aOwner, String aName, AccountSettings aSettings, Set someAccounts, String aLabel, List someCachedAccounts) {
  super();
  name = aName;
  connection = aSettings;
  accounts = someAccounts;
  label = aLabel;
  cachedAccounts = someCachedAccounts;
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
    protected void execute() {
  // Released is checked before starting and again before each account; a release mid-run returns
  // at once, so the closing event and the STOP log line are skipped.
  if (owner.isReleased()) {
    return;
  }
  OeLogger.logger.log(name + " AUTO-REFRESH START for connection " + connection + "---------------------");
  owner.dispatcher.fireActionEnded(EventType.RELOAD_CACHED_ACCOUNTS, owner.actionKey);
  for (Iterator iter = accounts.iterator(); iter.hasNext(); ) {
    AccountDescription description = (AccountDescription) iter.next();
    if (owner.isReleased()) {
      return;
    }
    try {
      if (description == null) continue;
      OeLogger.logger.log(label + " -> RefreshFromServer account: " + description + "=" + description.getId());
      owner.orderCache.refreshAccount(description);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), label + " RefreshFromServer on " + description);
    }
  }
  // Example: with accounts {A, B} and cachedAccounts [B, C, D] where D is not cached, B is skipped
  // as already refreshed and D as not cached, so only C is reloaded.
  for (Iterator iter = cachedAccounts.iterator(); iter.hasNext(); ) {
    AccountDescription description = (AccountDescription) iter.next();
    if (owner.isReleased()) {
      return;
    }
    try {
      if (description == null) continue;
      if (!owner.orderCache.isCached(description)) continue;
      if (accounts.contains(description)) continue;
      OeLogger.logger.log(label + " -> RefreshFromAdapterCache account: " + description + "=" + description.getId());
      owner.orderCache.reloadAccount(description);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Exception for " + label + " -> RefreshFromAdapterCache account: " + description);
    }
  }
  owner.dispatcher.fireActionStarted(EventType.RELOAD_CACHED_ACCOUNTS, owner.actionKey);
  OeLogger.logger.log(name + " AUTO-REFRESH STOP for connection " + connection + "---------------------");
  }
}
