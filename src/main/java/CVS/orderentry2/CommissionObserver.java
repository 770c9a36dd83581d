/*
 * Listener that recomputes the status of all accounts when notified, keeping that work off the
 * Swing event thread. An event arriving on that thread starts a CommissionUpdateThread, whose
 * doWork calls onEvent again.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.util.SwingUtils;

import java.util.Objects;

class CommissionObserver implements SimpleListener {
    final AccountStatusManager accountStatusManager;

    CommissionObserver(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    @Override
    public void onEvent() {
        if (!SwingUtils.isOnEventThread()) {
            // Accounts are left alone once the manager has been released.
            if (!this.accountStatusManager.isReleased2()) {
                this.accountStatusManager.updateAllAccounts();
            }
            return;
        }
        new CommissionUpdateThread(this, "Commission Observer Update").start();
    }
}
