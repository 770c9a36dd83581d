package CVS.orderentry2;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Tells the positions manager that one of the order entry settings it watches changed.
 */
class PositionSettingsListener implements PropertyListener {
    final PositionsManager owner;

    PositionSettingsListener(PositionsManager owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.onSettingChanged(property);
    }
}
