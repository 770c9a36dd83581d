/*
 * Watches preference changes and pushes the current "Inter cell spacing" value to the owning
 * TradeTable through setSpacing. All other property names are ignored.
 */
package CVS.blotter;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class ConfigChangeListener implements PropertyListener {

    final TradeTable model;

    ConfigChangeListener(TradeTable model) {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void propertyChanged(Property prop) {

        if (prop.getName().equals("Inter cell spacing")) {
            // The value is read back from preferences rather than from prop itself.
            model.setSpacing(((Boolean) model.preferences.getValue("Inter cell spacing")).booleanValue());
        }
    }
}
