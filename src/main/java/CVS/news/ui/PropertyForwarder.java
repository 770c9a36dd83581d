/*
 * Relays each property change it receives to the owning preferences dialog, which enables or
 * disables the dependent controls.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class PropertyForwarder implements PropertyListener {
    final PreferencesDialog owner;

    PropertyForwarder(PreferencesDialog owner) {
        super();
        // Fails at construction on a null owner, rather than on the first change event.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        this.owner.onPropertyChanged(property);
    }
}
