/*
 * Relays every property change it hears to the DesktopShortcutsDialog given at construction, which
 * must not be null, through onSettingChanged.
 */
package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class PropertyForwarder implements PropertyListener
{
    final DesktopShortcutsDialog owner;
    
    PropertyForwarder( DesktopShortcutsDialog owner )
    {
        Objects.requireNonNull( owner );
        this.owner = owner;
    }
    
    @Override
    public void propertyChanged( Property property )
    {
        owner.onSettingChanged( property );
    }
}
