package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes a change of one of the spread dialog's leg and formula settings on to the dialog.
 */
class PropertyChangeHandler implements PropertyListener {
    final OverlaySpreadChartDialog dialog;

    PropertyChangeHandler(OverlaySpreadChartDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.applySetting(property);
    }
}
