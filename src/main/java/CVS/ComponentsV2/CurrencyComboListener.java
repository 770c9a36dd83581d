/*
 * Relays value changes from the currency combo-box to its CurrencyChooser, which then notifies its
 * own currency listeners; string and boolean values are ignored.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class CurrencyComboListener
implements ValueListener {

    final CurrencyChooser owner;

    CurrencyComboListener(CurrencyChooser owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void onItemChanged(String key, CurrencyItem item) {
        owner.notifyListeners();
    }

    @Override
    public void putString(String key, String value) {
        // do nothing
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // do nothing
    }

    @Override
    public void putObject(String key, Object value) {
        // The item is passed on but not used, because the chooser rereads the current selection
        // itself.
        onItemChanged(key, (CurrencyItem)value);
    }

}
