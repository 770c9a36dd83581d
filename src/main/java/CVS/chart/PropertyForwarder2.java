/*
 * Listens for property changes and passes each changed property to the owning plot item's attach
 * method; a null owner is rejected at construction.
 */
package CVS.chart;

import CVS.properties.PropertyListener;
import CVS.properties.Property;

import java.util.Objects;

class PropertyForwarder2 implements PropertyListener {
    final PlotItem owner;

    PropertyForwarder2(PlotItem owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {

        owner.attach(property);
    }
}
