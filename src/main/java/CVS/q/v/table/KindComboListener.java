package CVS.q.v.table;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Listener to the combo of the price kind selector: passes the chosen entry on.
 */
class KindComboListener implements ValueListener {
    final KindSelector owner;

    KindComboListener(KindSelector owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void putObject(String name, Object value) {
        // Typed text and the empty selection are not entries.
        if (value instanceof KindItem) {
            owner.onItemSelected((KindItem) value);
        }
    }

    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
