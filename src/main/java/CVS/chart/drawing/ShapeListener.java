/*
 * Forwards every property change to the owning element's onPropertyChanged, so each element reacts
 * to its properties through one listener object.
 */
package CVS.chart.drawing;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class ShapeListener implements PropertyListener {

    final ChartElement shape;

    ShapeListener(ChartElement shape) {
        Objects.requireNonNull(shape);
        this.shape = shape;
    }

    @Override
    public void propertyChanged(Property property) {
        shape.onPropertyChanged(property);
    }
}
