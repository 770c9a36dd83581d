package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Repaints the outline preview when the data view or the outline setting changes.
 */
class OutlineSettingsListener implements PropertyListener {
    final OutlineSettingsPanel owner;

    OutlineSettingsListener(OutlineSettingsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.onSettingChanged(property);
    }
}
