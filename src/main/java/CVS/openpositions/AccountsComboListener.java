/*
 * Forwards account-combo updates to the open-positions dialog so that it reloads only when the
 * reported account differs from the dialog's current selection. Objects passed to putObject are
 * cast to account descriptions, and string and boolean updates are ignored.
 */
package CVS.openpositions;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class AccountsComboListener implements ValueListener {
    final OpenPositionsDialog dialog;

    AccountsComboListener(OpenPositionsDialog dlg) {
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    public void onAccountChanged(String key, AccountDescription account) {

        // reload only when the selection actually changed
        boolean process = false;

        // If nothing is selected and null is reported, or the same account is reported again,
        // process stays false and no reload happens.
        if (dialog.selectedItem == null && account != null) {
            process = true;
        }
        else if (dialog.selectedItem != null && !dialog.selectedItem.equals(account)) {
            process = true;
        }

        if (process) {
            dialog.onAccountChanged();
        }
    }

    @Override
    public void putString(String key, String value) {

    }

    @Override
    public void putBoolean(String key, boolean value) {

    }

    @Override
    public void putObject(String key, Object value) {
        onAccountChanged(key, (AccountDescription) value);
    }

}
