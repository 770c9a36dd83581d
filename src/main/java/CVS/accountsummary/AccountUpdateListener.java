package CVS.accountsummary;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Reloads the account summary's account combo when the accounts of a book or the account picked
 * for a trading mode change; a status update (new balances) is handed on to the summary.
 */
class AccountUpdateListener extends NoOpParkCareListener implements AccountNotifier {

    final AccountSummaryPanel owner;

    AccountUpdateListener(AccountSummaryPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void fireAccountListChanged(TradingMode mode) {
        owner.scheduleReload();
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription accountInfo, boolean paper) {
        owner.refreshSelection();
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account) {
        owner.scheduleReload();
    }
}
