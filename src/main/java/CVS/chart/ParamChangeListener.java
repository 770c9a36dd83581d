package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Applies a switched leg of the new spread dialog: its multiplier and contract selector follow it.
 */
class ParamChangeListener implements PropertyListener {
    final NewSpreadDialog owner;

    ParamChangeListener(NewSpreadDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.applyParamChange(property);
    }
}
