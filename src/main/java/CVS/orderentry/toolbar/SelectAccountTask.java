package CVS.orderentry.toolbar;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Sets the current account of the account in the toolbar combo
 * control.
 */
class SelectAccountTask
    extends RunnableTask
{
    SelectAccountTask(AccountFieldListener listener,AccountDescription acct) {
        this.account=acct;
        this.listener=Objects.requireNonNull(listener);
    }

    @Override
    public void execute() {
        // Nothing to do if the account is already selected
        AccountDescription selected=(AccountDescription)listener.toolbar.accountCombo.getSelectedItem();
        // Skips when the combo already shows this account, avoiding a redundant selection.
        if((selected!=null)&&(selected.equals(account))) {
            return;
        }
        // Listening is off while the selection is set programmatically, then restored.
        listener.toolbar.stopListening();
        // Set the account in the toolbar
        listener.toolbar.accountCombo.setSelectedItem(account);
        listener.toolbar.startListening();
    }

    final AccountDescription account;
    final AccountFieldListener listener;
}
