package CVS.account.risk.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Hands each edited property of the risk monitor properties dialog to the dialog, which applies it
 * to the settings being edited.
 */
class FillTracker implements PropertyListener {
    final RiskMonitorPropertiesDialog dialog;

    FillTracker(RiskMonitorPropertiesDialog owner) {
        super();
        dialog = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.onColorChanged(property);
    }
}
