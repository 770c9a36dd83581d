/*
 * Worker that passes its account and the current trading mode to writeOrderEntryReport on the
 * OrderEntryAPI singleton, and does nothing when no instance is available.
 */
package CVS.account.ui;

import CVS.util.WorkerThread;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 * Passes the account to the order entry API with the current trading mode.
 *
 */
class OpenAccountAction extends WorkerThread {

    final AccountDescription account;

    OpenAccountAction(AccountSettingsPanel ref, String name, AccountDescription account) {
        super(name);
        this.account = account;
    }

    @Override
    public void doWork() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            api.writeOrderEntryReport(account, OrderEntryController.getInstance().getTradingMode(), true);
        }
    }
}
