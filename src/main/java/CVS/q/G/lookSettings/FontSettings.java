/*
 * Holds the font choices of the look settings in their own property group: two override switches,
 * a size bounded to 9 through 36 and a family chosen from the names FontFactory enumerates.
 * Lookups by name read and write that group, and failures are reported rather than thrown.
 * copyFrom takes over another instance's values. Font size goes through the SizeControl built from
 * this object, which is also exposed as a FontSettingsAdapter.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettingsAdapter;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.util.Enumeration;

import javax.swing.JComponent;

public class FontSettings extends LifecycleObject 
{
    private final SizeControl sizeControl;
    /**
     * Every property defined below lives here, and release frees it.
     */
    private final PropertyGroup propertyStore = new PropertyGroup();
  
    public FontSettings() {
        this.sizeControl = new SizeControl(this);
        this.defineProperties( this.propertyStore.getChangeListener() );
    }

    @Override
    public void release()
    {
        // Makes a second release a no-op.
        if( isReleased2() ) return;
        this.propertyStore.release();
        super.release();
    }

    private void defineProperties( PropertyVisitor processor )
    {
        PropertyFactory pf = PropertyFactory.getInstance();      

        processor.visit( pf.inlinedBoolProperty( "overrideFontSize", false ) );
        // Defaults to the size FontFactory resolves; 9 and 36 are the bounds given to the factory.
        processor.visit( pf.inlinedIntProperty( "fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36 ) );     
        processor.visit( pf.inlinedBoolProperty( "overrideFontFamily", false ) );      
        Enumeration values = FontFactory.getFamilyNameEnumeration();
        processor.visit( pf.inlinedStringProperty( "fontFamily", FontFactory.defaultFamily.toString(), values ) );
    }

    public int getFontSize() {
        return this.sizeControl.getSize();
    }

    public void setFontSize( int newSize ){
        this.sizeControl.setSize( newSize );
    }

    public FontSettingsAdapter getSizeControl() {
        return this.sizeControl;
    }

    /**
     * Returns the current value, or null when the name is unknown or the lookup throws; errors go
     * to ErrorReporter.
     */
    Object getProperty( String property_name )
    {
        Object prop_value= null;
        try {        
            try {
                PropertyContainer root = this.propertyStore.getModel();
                Property sp = root.getProperty( property_name );
                if( sp != null ) prop_value = sp.getValue();
                return prop_value;
            }
            catch( Throwable ex ){
                ErrorReporter.report( ex, this.getClass(), "LookSettings - FontPropManager - Get font family" );
                return prop_value;
            }
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, this.getClass(), "LookSettings - Get property value for " + property_name );
            return prop_value;
        }
    }

    /**
     * An unknown key is ignored, and any failure is reported instead of thrown.
     */
    final void setProperty( String key, Object value )
    {
        try {
            PropertyContainer root = this.propertyStore.getModel();
            Property sp = root.getProperty( key );
            if( sp != null ) sp.setValue( value );
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, this.getClass(), "LookSettings.setFontSize() - " );
        }
    }

    public void copyFrom( FontSettings override ) 
    {
        // Skips null and self, so a copy never reads from the container it is writing.
        if( override == null || override == this ) return;
         
        try {
            PropertyContainer root = this.propertyStore.getModel();
            root.copyFrom( override.propertyStore.getModel() );
        }        
        catch( Throwable ex ) {
            ErrorReporter.report( ex, this.getClass(), "FontSettings - update()" );
        }
    }
 
    public PropertyContainer getPropertyContainer()
    {
        return this.propertyStore.getModel(); 
    }

    /**
     * Returns null for an unknown key; FontSettingsPanel places the returned component directly
     * into its form.
     */
    public JComponent getPropertyComponent( String key )
    {
        PropertyContainer root = this.propertyStore.getModel();
        Property p = root.getProperty( key );  
        return p != null ? p.getOrCreateComponent() : null;
    }

}
