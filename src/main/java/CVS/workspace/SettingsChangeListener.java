package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

/**
 * Passes the changes of a desktop's settings properties to the desktop.
 */
class SettingsChangeListener implements PropertyListener
{
    final WorkspaceDesktop owner;

    SettingsChangeListener(WorkspaceDesktop owner)
    {
        this.owner = owner;
    }

    @Override
    public void propertyChanged(Property property)
    {
        owner.onPropertyChanged(property);
    }
}
