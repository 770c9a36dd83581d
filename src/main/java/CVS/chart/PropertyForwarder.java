package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Forwards property changes to IndicatorPropertiesDialog which then transfers changes to series in the model
 */
class PropertyForwarder implements PropertyListener
{
    final IndicatorPropertiesDialog dialog;
    
    PropertyForwarder(IndicatorPropertiesDialog dialog)
    {
        // One instance is made per buildModel call and registered on every series property of that
        // model.
        this.dialog = Objects.requireNonNull(dialog);
    }
    
    @Override
    public void propertyChanged(Property property)
    {
        dialog.onPropertyChanged(property);
    }
}
