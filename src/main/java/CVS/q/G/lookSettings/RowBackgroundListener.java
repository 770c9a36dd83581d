/*
 * Keeps grid color derived from row background: on each change of that property, it computes a
 * grid color with ThemeColors from the new background and writes it into the same LookSettings.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.awt.Color;

class RowBackgroundListener implements PropertyListener
{
    private final LookSettings settings;

    public RowBackgroundListener( LookSettings settings ){
        this.settings = settings;
    }
            
    @Override
    public void propertyChanged( Property source )
    {
        if( source.getName().equals( "row background" ) ) {

            // the grid color follows the row background
            Color newValue = (Color)source.getValue();            
            Color grid = ThemeColors.computeGridColorAgainst( newValue, newValue);
            Property pp = this.settings.getPropertyContainer().getProperty("grid color");
            // ColorSettingsPanel attaches this listener to row background alone, so writing grid
            // color does not call it again.
            pp.setValue( grid );
        }
    }
    
}
