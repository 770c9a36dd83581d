/*
 * Passes account choices from the account combo to the dialog's special-instructions field, so
 * that field follows whichever account is selected. String and boolean updates are ignored.
 */
package CVS.scalein;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class AccountSelectionListener implements ValueListener
{
    final ScaleInLimitDialog dialog;
    
    AccountSelectionListener(final ScaleInLimitDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    public void putString(final String key, final String value) {
    }
    
    @Override
    public void putBoolean(final String key, final boolean value) {
    }
    
    @Override
    public void putObject(final String key, final Object value) {
        // Every object value is cast to AccountDescription, so a value of any other type throws
        // ClassCastException here.
        this.onAccountSelected(key, (AccountDescription)value);
    }
    
    public void onAccountSelected(final String id, final AccountDescription account) {
        // The update is skipped while the dialog has no special-instructions field.
        if (this.dialog.specialInstructionsField != null) {
            this.dialog.specialInstructionsField.updateAccount(account);
        }
    }
}
