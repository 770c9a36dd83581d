package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to every property of a PreferencesDialog while it is shown, so that the colours which
 * depend on a changed background follow it.
 */
class PropertiesAdapter implements PropertyListener {
    final PreferencesDialog owner;

    PropertiesAdapter(PreferencesDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.syncRowColors(property);
    }
}
