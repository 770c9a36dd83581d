package CVS.orderentry.toolbar;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Keeps the account field in step with the order entry: the combo shows the accounts again when
 * the account list of the current trading mode changes, and selects the account the controller
 * switched to.
 */
class AccountFieldListener extends NoOpParkCareListener implements AccountNotifier {

    final AccountField toolbar;

    AccountFieldListener(AccountField toolbar) {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void fireAccountListChanged(TradingMode mode) {
        if (mode == OrderEntryController.getInstance().getTradingMode()) {
            toolbar.refreshAccountCombo(toolbar.accountCombo);
        }
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account) {
        SwingUtils.invokeLater(new SelectAccountTask(this, account));
    }
}
