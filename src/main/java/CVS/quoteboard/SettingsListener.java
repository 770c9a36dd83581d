package CVS.quoteboard;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Passes each change of a setting in the preferences dialog to the dialog, which adjusts the
 * matching colours.
 */
class SettingsListener implements PropertyListener
{
    final QuoteBoardPreferences owner;

    SettingsListener(QuoteBoardPreferences owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void propertyChanged(Property property)
    {
        owner.onSettingChanged(property);
    }
}
