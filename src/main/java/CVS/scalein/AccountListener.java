package CVS.scalein;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Keeps the special instructions field in step with the account selected in the combo.
 */
class AccountListener implements ValueListener {

    final ScaleInIcebergDialog dialog;

    /**
     * Constructs a AccountListener object.
     *
     * @param dialog scale-in dialog window
     */
    AccountListener(ScaleInIcebergDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }

    /**
     * An empty implementation of method in ValueListener interface.
     */
    @Override
    public void putString(String key, String string) {
    }

    /**
     * An empty implementation of method in ValueListener interface.
     */
    @Override
    public void putBoolean(String key, boolean value) {
    }

    /**
     * Selects an account.
     *
     * @param key name identifying the account combo
     * @param value object in combobox that represents the selected account
     */
    @Override
    public void putObject(String key, Object value) {
        // The value must be an AccountDescription, or the cast throws. The key is not checked.
        AccountDescription account = (AccountDescription)value;
        onAccountSelected(key, account);
    }

    /**
     * Processes the account selected event to update the account used for special instructions field.
     *
     * @param name name identifying the account combo
     * @param account selected account object
     */
    public void onAccountSelected(String name, AccountDescription account) {
        // Nothing is updated when the dialog has no special instructions field.
        if (this.dialog.specialInstructions != null) {
            this.dialog.specialInstructions.updateAccount(account);
        }
    }
}
