package CVS.quotes.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Tells the preferences panel the name of each changed property, so its preview follows the edits.
 */
class PreviewPropertyListener implements PropertyListener {

    final QuotesPreferencesPanel owner;

    PreviewPropertyListener(QuotesPreferencesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.onPropertyChanged(property.getName());
    }
}
