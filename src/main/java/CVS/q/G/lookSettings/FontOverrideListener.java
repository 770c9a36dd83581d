/*
 * Keeps the font form in step with its override switches: when overrideFontSize or
 * overrideFontFamily changes, the matching row of the panel's form is enabled or disabled to match
 * the new Boolean value.
 */
package CVS.q.G.lookSettings;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class FontOverrideListener implements PropertyListener
{
    final FontSettingsPanel panel;

    FontOverrideListener( FontSettingsPanel ap ){
        this.panel = Objects.requireNonNull( ap );
    }

    @Override
    public void propertyChanged( Property change )
    {
        // Row keys are the names FontSettingsPanel gives its form rows; changes to any other
        // property are ignored.
        if( change.getName().equals("overrideFontSize") ) {        
            this.panel.fontPanel.setRowEnabled( "font size", ((Boolean)change.getValue()).booleanValue() );
        }
        else if( change.getName().equals("overrideFontFamily") ) {
            this.panel.fontPanel.setRowEnabled( "font family", ((Boolean)change.getValue()).booleanValue() );
        }
    }
    
}
