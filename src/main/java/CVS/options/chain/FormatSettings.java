package CVS.options.chain;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Watches the properties edited in the preferences dialog, so a changed background colour
 * recomputes the colours that depend on it.
 */
class FormatSettings implements PropertyListener {

    final PreferencesDialog owner;

    FormatSettings(PreferencesDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.applyColorChange(property);
    }
}
