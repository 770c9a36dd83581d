package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes a change of the synchronization settings on to their change listener.
 */
class OverlaySyncListener implements PropertyListener {
    final OverlaySyncSettings owner;

    OverlaySyncListener(OverlaySyncSettings owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.fireChange(property);
    }
}
