/*
 * Accounts listener that removes the entries of removed sessions from
 * AccountStatusManager.statusByAccount; added accounts need no work here, and group filtering is
 * reported as off.
 */
package CVS.orderentry2;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;

import java.util.Objects;

class DepthTickListener implements AccountsListener {
    final AccountStatusManager accountStatusManager;

    DepthTickListener(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    @Override
    public boolean isGroupFiltered() {
        return false;
    }

    @Override
    public void onAccountsAdded(AccountSettings settings, ObjectListView sessions) {
    }

    @Override
    public void onAccountsRemoved(AccountSettings settings, ObjectListView sessions) {
        NullSafeHashtable accountMap = this.accountStatusManager.statusByAccount;
        // Nothing is done for a null or empty session list, or when the status map is null or
        // already empty.
        if (sessions != null && sessions.size() > 0 && accountMap != null && !accountMap.isEmpty()) {
            // The lock on the list behind the view is held for the whole loop, so other holders of
            // that lock cannot change the list mid-iteration.
            synchronized (sessions.getList()) {
                for (AccountDescription session : (Iterable<AccountDescription>) sessions) {
                    // Stops early once every status is gone, since further removals would find
                    // nothing.
                    if (accountMap.isEmpty()) {
                        break;
                    }
                    accountMap.remove(session);
                }
            }
        }
    }
}
