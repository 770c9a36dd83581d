/*
 * Worker that sends the account selected in the owner's combo box to the order API's
 * updateAccountSettings for the current trading mode. The apply button stays disabled while the
 * call runs.
 */
package CVS.account.ui;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;

/**
 * Takes account settings information from account panel and applies them.
 *
 */
class ApplyAccountAction extends WorkerThread {

    final AccountSettingsPanel owner;

    ApplyAccountAction(AccountSettingsPanel owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void doWork() {
        owner.applyButton.setEnabled(false);
        try {
            owner.orderApi.updateAccountSettings(((AccountDescription) owner.accountCombo.getSelectedItem()),
                    OrderEntryController.getInstance().getTradingMode());
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass());
        }
        // Runs after the catch, so the button is re-enabled even when the update fails.
        owner.applyButton.setEnabled(true);
    }

}
