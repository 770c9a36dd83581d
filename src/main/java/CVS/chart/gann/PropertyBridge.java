/*
 * Forwards each property-change notification it receives to the wrapped primitive's
 * onPropertyChanged; the constructor throws NullPointerException for a null primitive.
 */
package CVS.chart.gann;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Default property delegate used in Primitive tools.
 */
class PropertyBridge implements PropertyListener {

    final AbstractPrimitive primitive;

    PropertyBridge(AbstractPrimitive primitive) {
        Objects.requireNonNull(primitive);
        this.primitive = primitive;
    }

    @Override
    public void propertyChanged(Property prop) {
        primitive.onPropertyChanged(prop);
    }
}
