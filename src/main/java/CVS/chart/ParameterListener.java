package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes a change of a leg or formula parameter on to the spread overlay dialog.
 */
class ParameterListener implements PropertyListener {
    final OverlaySpreadChartDialog2 dialog;

    ParameterListener(OverlaySpreadChartDialog2 dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChanged(Property property) {
        dialog.onParameterChanged(property);
    }
}
