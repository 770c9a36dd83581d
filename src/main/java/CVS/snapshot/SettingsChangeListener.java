/*
 * Links preference changes to the preferences panel: each property change makes the owner reload
 * and repaint its preview from the edited settings.
 */
package CVS.snapshot;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class SettingsChangeListener implements PropertyListener {

    final QuotesPreferencesPanel owner;

    SettingsChangeListener(QuotesPreferencesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property) {
        owner.refreshFromSettings();
    }

}
