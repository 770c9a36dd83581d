/*
 * Bridges account events to an AccountSettingsPanel. List changes and per-account notifications
 * queue a RefreshTask through ThreadSupport.invokeLater, while status updates call the panel's
 * refreshAccounts directly on the calling thread.
 */
package CVS.account.ui;

import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.events.NoOpParkCareListener;
import CVS.events.AccountNotifier;

/**
 * Listens for changes in account information and results.
 *
 */
class AccountChangeListener extends NoOpParkCareListener implements AccountNotifier {

    final AccountSettingsPanel owner;

    AccountChangeListener(AccountSettingsPanel panel) {
        super();
        owner = panel;
    }

    /**
     * Any failure while scheduling is reported and swallowed, so the event source never sees it;
     * force is true only for notifyAccount.
     */
    private void refreshOnChange(boolean force) {
        try {
            ThreadSupport.invokeLater(new RefreshTask(this, force));
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass());
        }
    }

    /**
     * Refreshes the owner's accounts when an account status update arrives.
     */
    @Override
    public void fireAccountStatusUpdated(AccountDescription account, boolean contentChanged) {
        owner.refreshAccounts();
    }

    @Override
    public void fireAccountListChanged(TradingMode tradingMode) {
        refreshOnChange(false);
    }

    @Override
    public void notifyAccount(TradingMode tradingMode, AccountDescription account) {
        refreshOnChange(true);
    }

}
