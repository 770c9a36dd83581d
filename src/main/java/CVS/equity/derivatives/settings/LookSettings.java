/*
 * Builds a property model of look defaults (colours, a bold flag, and font size and family with
 * their override switches) and offers it for reading, writing, copying and XML round trips. Access
 * is by property key. The lookups, writes, XML load and model building catch every Throwable and
 * report it through ErrorReporter, so a failure yields null or no change rather than an exception.
 * The settings page is made on the first getLookPage call and kept.
 */
package CVS.equity.derivatives.settings;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * Manages the look preferences: colours and fonts.
 */
public class LookSettings extends LifecycleObject {
    /**
     * Created on the first getLookPage call, then returned on every later call.
     */
    private LookSettingsPage lookPage;
    private final PropertyContainer properties;

    public LookSettings() {
        properties = createDefaultProperties();
    }

    @Override
    protected void release() {
        if( isReleased2() ) {
            return;
        }

        super.release();
    }

    private PropertyContainer createDefaultProperties() {

        // If building fails, the error is reported and null is returned, so properties is null for
        // this instance.
        PropertyContainer model = null;
        try {
            // Create the properties using a tree structure like this:

            //       Look page defaults
            //         |_ background_color
            //         |_ foreground_color
            //         |_ font_bold
            //         |_ override_font_size
            //         |_ font_size
            //         |_ override_font_family
            //         |_ font_family

            PropertyGroup group = new PropertyGroup();
            PropertyVisitor acc = group.getChangeListener();

            PropertyFactory pf = PropertyFactory.getInstance();

            acc.visit( pf.colorProperty( "background_color", Color.WHITE ) );
            acc.visit( pf.colorProperty( "foreground_color", Color.BLACK ) );
            acc.visit( pf.boolProperty(  "font_bold",    false ) );

            acc.visit( pf.boolProperty(  "override_font_size", true ) );
            // The default size comes from FontFactory at construction time, so it can differ
            // between instances made under different font setups.
            int defaultSize = FontFactory.getInstance().resolveDefaultSize();
            acc.visit( pf.intProperty( "font_size",
               defaultSize, 9, 36 ) );

            acc.visit( pf.boolProperty( "override_font_family", false ) );
            String defaultFamily = FontFactory.DEFAULT_FAMILY.toString();
            // The family choices passed here come from FontFactory's family name enumeration.
            acc.visit( pf.stringProperty( "font_family", 
               defaultFamily, FontFactory.getFamilyNameEnumeration() ) );

            model = group.getModel();
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equity Derivatives - Create initial look properties" );
        }

        return model;
    }

    /**
     * Gives null both for an unknown key and after a reported failure.
     */
    private Object getProperty( String key )
    {
        Object obj = null;

        try {
            Property prop = properties.getProperty( key );
            if( prop != null ) {
                obj = prop.getValue();
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equitity Derivatives - Look Settings - Get value for " +
                "property " + key );
        }

        return obj;
    }

    private void setProperty( String key, Object obj )
    {
        try {
            Property prop = properties.getProperty( key );
            if( prop != null ) {
                prop.setValue( obj );
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equitity Derivatives - Look Settings - Set value " + obj +
                " for property " + key );
        }
    }

    public PropertyContainer getProperties() {
        return properties;
    }

    /**
     * The model is wrapped in an "eqt_look_settings" element, which is the name loadFromXml looks
     * for under the parent it receives.
     */
    public XmlNode toXml()
    {
        XmlNode node = new XmlNode( "eqt_look_settings" );
        node.addChild( properties.getPropertyKind() );
        return node;
    }

    protected void copyFrom( LookSettings other ) {
        properties.copyFrom( other.getProperties() );
    }

    /**
     * Goes through the constructor and copyFrom instead of Object.clone, so the copy starts from
     * fresh defaults before the values are copied in.
     */
    @Override
    protected Object clone() {
        LookSettings look = new LookSettings();
        look.copyFrom( this );
        return look;
    }

    public void loadFromXml( XmlNode parent ) {
        // A parent without this element leaves the current values unchanged.
        XmlNode node = parent.getChild( "eqt_look_settings" );
        if( node == null )
            return;

        try {
            XmlNode child = (XmlNode)node
                .getChildren().firstElement();
            if( child != null ) {
                properties.setPropertyKind( child );
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equity Derivatives - Look Settings - Load from XML" );
        }
    }

    /**
     * A stored value that is not a Color makes the cast throw; this is reported and null is
     * returned.
     */
    public Color getColor( String id )
    {
        Color color = null;
        try {
            Property prop = properties.getProperty( id );
            if( prop != null ) {
                color = (Color)prop.getValue();
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equity Derivatives - Look Settings - Get color" );
        }
        return color;
    }

    public void setColor( String id, Color color )
    {
        try {
            // Unlike getColor, this checks for a null model, which happens when building the
            // defaults failed.
            if( properties != null ) {
                Property prop = properties.getProperty( id );
                if( prop != null ) {
                    prop.setValue( color );
                }
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "Equity Derivatives - Look Settings - Set color" );
        }
    }

    public FontSettings getLookPage()
    {
        if( lookPage == null ) {
            lookPage = new LookSettingsPage( this );
        }
        return lookPage;
    }

}
