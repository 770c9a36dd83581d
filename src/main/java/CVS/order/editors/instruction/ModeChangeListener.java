package CVS.order.editors.instruction;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Switches the quantity or delay card of the advanced iceberg editor when its mode combo changes.
 */
class ModeChangeListener implements ValueListener {

    final AdvancedIcebergEditor owner;

    ModeChangeListener(AdvancedIcebergEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void putObject(String name, Object value) {
        // name is the combo name: "quantity" or "delay".
        owner.onModeChanged(name, value);
    }

    // The mode combos report their selections through putObject only.
    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
