package CVS.cqg.adapter;

import CVS.r.order.MessageView;
import CVS.order.event.OrderEvent;
import CVS.order.FeedSource;
import CVS.order.ServerEventType;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.TimerTask;

import java.util.Objects;

/**
 * Refreshes the balance of the live-mode CQG account and then posts ACCOUNT_BALANCE_UPDATED. This
 * happens when the tracked account changes or a refresh has been requested.
 */
class CollateralUpdateTask extends TimerTask {
    CollateralUpdateTask(SourceContingency orderEntry) {
        Objects.requireNonNull(orderEntry);
        this.orderEntry = orderEntry;
    }

    /**
     * @uml.property  name="refreshPending"
     */
    private boolean refreshPending = false;

    /**
     * @uml.property  name="lock"
     */
    private Object lock = new Object();

    /**
     * @uml.property  name="account"
     * @uml.associationEnd
     */
    private AccountDescription account = null;
    final SourceContingency orderEntry;

    public void setAccount(AccountDescription value) {
        MessageView t = (value != null) ? value.getDescriptor() : null;
        requestRefresh(t);
    }

    /**
     * Does nothing when dynamic purchasing power is off or before execute has chosen an account.
     * It only marks a refresh for the tracked account, and the next execute performs it.
     */
    public void requestRefresh(MessageView accountDescriptor) {
        if (!OrderEntrySettings.getInstance().isDynamicPurchasingPower())
            return;

        if ((accountDescriptor == null) || (account == null))
            return;

        if (accountDescriptor.equals(this.account.getDescriptor())) {
            this.refreshPending = true;
        }
    }

    /**
     * Runs under lock so the account cannot be swapped mid-refresh. Proceeds only for a CQG
     * account whose user name equals the session's. A null user name throws, and the error is
     * reported.
     */
    private void updateCollateral() {
        try {
            synchronized (lock) {
                // 1. Should be the CQG session
                if (this.account == null) return;
                if (this.account.getSettings() == null) return;
                if (this.account.getSettings().getMode() != FeedSource.CQG) return;
                if (!this.account.getSettings().getUserName().equals(this.orderEntry.session.getUserName())) return;

                this.orderEntry.logger.logEntry(0, "CQGOrderEntry: ", "ASYNCH Update of CQG Purchasing Power & Total Acc Margin Requirements;");
                MessageView t = this.account.getDescriptor();
                this.orderEntry.refreshBalance(t);
                this.orderEntry.eventHandler.fireOrderEntryEventOccurred(new OrderEvent(ServerEventType.ACCOUNT_BALANCE_UPDATED, this.orderEntry.accounts.get(t)));
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "ASYNCH CQG Collateral Margin Info ((Purchasing Power & Total Acc Margin Requirements)) download exception");
        }
    }

    @Override
    public void execute() {
        try {
            // 1. Our order entry operates between several trading modes. And we must
            // ignore any user contexts. We must refresh values only for some CQG context (more exactly
            // one with the same account as in Live mode).
            AccountDescription liveAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE).getAccountStatusManager().getLastAccount();
            if (liveAccount == null) return;
            if (liveAccount.getSettings() == null) return;
            if (liveAccount.getSettings().getMode() != FeedSource.CQG) return;

            // 2. If account was changed we will update immediately. Otherwise refresh is not
            // necessary.
            synchronized (lock) {
                // Uses AccountDescription.equals. A different live account causes a refresh on
                // this same tick.
                if (this.account != null) {
                    if (!this.account.equals(liveAccount)) {
                        this.account = liveAccount;
                        this.refreshPending = true;
                    }
                }
                else {
                    this.account = liveAccount;
                    if (this.account != null) {
                        this.refreshPending = true;
                    }
                }
            }

            // The flag is reset even when updateCollateral returned early or failed, so no retry
            // happens until the next request or account change.
            if (this.refreshPending) {
                updateCollateral();
                this.refreshPending = false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "ASYNCH CQG Collateral Margin Info ((Purchasing Power & Total Acc Margin Requirements)) download exception");
        }
    }
}
