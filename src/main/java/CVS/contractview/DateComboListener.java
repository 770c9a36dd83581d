package CVS.contractview;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Tells the date selector's listeners about the trade date chosen in its combo box.
 */
class DateComboListener implements ValueListener {

    final DateSelector owner;

    DateComboListener(DateSelector owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void putObject(String key, Object value) {
        // The combo passes its selected item, a DateItem; an empty combo passes null.
        if (value instanceof DateItem) {
            owner.notifyDate(((DateItem) value).getItem());
        }
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }
}
