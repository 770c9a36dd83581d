package CVS.uds.ui;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Edits in a leg row: Enter in the quantity spinner commits the quantity, and a pick in the side
 * combo commits the side.
 */
class LegChangeListener implements StartStopListener, ValueListener {

    final LegPane owner;

    LegChangeListener(LegPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onStart() {
        owner.handleComponentChange("qty");
    }

    /**
     * Escape leaves the leg as it is.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void putObject(String name, Object value) {
        owner.handleComponentChange(name);
    }

    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
