package CVS.openpositions;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Tells the dialog when the account list changes or the trading mode switches, so the accounts
 * combo is refilled and the table reloaded.
 */
class PositionsListener extends NoOpParkCareListener implements AccountNotifier {
    final OpenPositionsDialog dialog;

    PositionsListener(OpenPositionsDialog dlg) {
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    @Override
    public void fireAccountListChanged(TradingMode mode) {
        dialog.processAccountsListChange(mode);
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account) {
        dialog.processAccountsListChange(mode);
    }
}
