/*
 * Forwards each property change to the owning indicator dialog, which copies linked values; the
 * constructor throws NullPointerException for a null dialog.
 */
package CVS.charts.settings;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class DialogPropertyListener implements PropertyListener {
    final IndicatorPropertiesDialog owner;

    DialogPropertyListener(IndicatorPropertiesDialog dialog) {
        owner = Objects.requireNonNull(dialog);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.onPropertyChanged(property);
    }
}
