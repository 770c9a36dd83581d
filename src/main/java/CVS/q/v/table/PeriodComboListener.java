package CVS.q.v.table;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Listener to the combo of the period selector: passes the chosen entry on.
 */
class PeriodComboListener implements ValueListener {
    final PeriodSelector owner;

    PeriodComboListener(PeriodSelector owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void putObject(String name, Object value) {
        // Typed text and the empty selection are not entries.
        if (value instanceof PeriodItem) {
            owner.onItemSelected((PeriodItem) value);
        }
    }

    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
