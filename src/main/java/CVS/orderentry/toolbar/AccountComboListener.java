package CVS.orderentry.toolbar;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Hands the selections made in the account combo to the account field, unless the field changes
 * the combo itself.
 */
class AccountComboListener implements ValueListener {

    final AccountField field;

    AccountComboListener(AccountField field) {
        this.field = Objects.requireNonNull(field);
    }

    @Override
    public void putObject(String name, Object value) {
        if (field.isListening()) {
            field.handleComboAction(name);
        }
    }

    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
