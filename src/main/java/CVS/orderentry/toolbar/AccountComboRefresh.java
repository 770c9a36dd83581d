package CVS.orderentry.toolbar;

import CVS.collections.ObjectListView;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Updates the account combo with the list of current accounts and
 * selects the given account.
 */
class AccountComboRefresh
    extends RunnableTask
{
    final ObjectListView accounts;
    final AccountsComboBox combo;
    final AccountDescription selectedAccount;

    AccountComboRefresh(AccountField toolbar,ObjectListView accounts,AccountsComboBox combo,AccountDescription selectedAccount) {
        this.accounts=accounts;
        this.combo=combo;
        this.selectedAccount=selectedAccount;
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    /**
     * Runs on the Swing thread; listening is off only while the list is replaced.
     */
    @Override
    public void execute() {
        // Disable listening when setting the selection in the combo
        toolbar.stopListening();

        // Reset the accounts list
        if(accounts.size()>0) {
            // An empty account list clears the combo instead of setting accounts.
            combo.setAccountsWithMode(accounts,selectedAccount,DisplayMode.TRADING_OR_CARE_OR_VIEW);
        } else {
            combo.removeAllItems();
        }
        // Resume listening
        toolbar.startListening();

        // fireEnter comes after startListening, so it is not made while listening is off.
        combo.fireEnter();
    }

    final AccountField toolbar;
}
