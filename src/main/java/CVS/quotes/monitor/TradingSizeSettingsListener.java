package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Enables the trading size controls of the panel while the "show trading size" option is on.
 */
class TradingSizeSettingsListener implements PropertyListener {

    final TradingSizePanel owner;

    TradingSizeSettingsListener(TradingSizePanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.setControlsEnabled(((Boolean) property.getValue()).booleanValue());
    }
}
