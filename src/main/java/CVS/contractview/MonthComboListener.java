package CVS.contractview;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Tells the month selector's listeners about the month range chosen in its combo box.
 */
class MonthComboListener implements ValueListener {

    final MonthSelector owner;

    MonthComboListener(MonthSelector owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void putObject(String key, Object value) {
        // The combo passes its selected item, a MonthItem; an empty combo passes null.
        if (value instanceof MonthItem) {
            owner.notifyMonth(((MonthItem) value).getMonth());
        }
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putBoolean(String key, boolean value) {
    }
}
