package CVS.snapshot;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Added to every preference while the panel shows: a changed background derives its row colors.
 */
class PropertyAdapter implements PropertyListener {

    final QuotesPreferencesPanel owner;

    PropertyAdapter(QuotesPreferencesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.updateDerivedColors(property);
    }

}
