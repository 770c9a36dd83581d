/*
 * Keeps the manager's order listener attached to each profit engine of an account. Added accounts
 * get it on every engine, removed accounts lose it, and in both cases a status update for the
 * session is scheduled.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;

import java.util.Objects;

class ReferenceUpdateListener implements AccountCacheListener {
    final AccountStatusManager accountStatusManager;

    ReferenceUpdateListener(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    @Override
    public void onAccountAdded(AccountDescription session, ObjectListView orderLists) {
        // Each element must be a ContractProfitEngine, or the cast throws.
        for (int i = 0; i < orderLists.size(); i++) {
            ((ContractProfitEngine) orderLists.get(i)).addListener(this.accountStatusManager.orderListener);
        }
        this.accountStatusManager.scheduleUpdate(session);
    }

    @Override
    public void onAccountRemoved(AccountDescription session, ObjectListView orderLists) {
        for (int i = 0; i < orderLists.size(); i++) {
            ((ContractProfitEngine) orderLists.get(i)).removeListener(this.accountStatusManager.orderListener);
        }
        this.accountStatusManager.scheduleUpdate(session);
    }
}
