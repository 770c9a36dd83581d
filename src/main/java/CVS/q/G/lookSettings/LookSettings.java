/*
 * Holds the color scheme of the trading view as six named color properties in one property group,
 * plus a nested FontSettings and shared color and border constants. Values are read by key through
 * getColor or edited through the components getPropertyComponent returns. copyFrom and clone carry
 * both colors and fonts. The XML methods store only the color container, under a look node.
 */
package CVS.q.G.lookSettings;

import CVS.LifecycleObject;
import CVS.ui.renderers.TitleRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import ui.table.header.ColumnHeaderTable;
import ui.sortheader.SortHeaderRenderer;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;

public class LookSettings extends LifecycleObject
{
    public static final Color gridColor = new Color( 185, 185, 185 );
    /**
     * One-pixel line along the bottom edge only, in the grid color.
     */
    public static final MatteBorder bottomBorder = new MatteBorder( 0, 0, 1, 0, gridColor );
    /**
     * One pixel on the left, bottom and right sides, none on top.
     */
    public static final MatteBorder boxBorder = new MatteBorder( 0, 1, 1, 1, gridColor );
    public static final Color rowBackground = new Color( 240, 240, 240 );
    public static final Color headerBlue = new Color( 215, 225, 243 );
    public static final Color errorRed = new Color( 181, 0, 0 );
    public static final Color alertRed = new Color( 216, 0, 0 );
    public static final Color darkBlue = new Color( 36, 63, 117 );
    public static final Color lightGray = new Color( 246, 244, 244 );
    public static final Color paleGray = new Color( 234, 234, 234 );
    public static final Color linkBlue = new Color( 0, 119, 203 );

    /**
     * A raw Function that makes a new TitleRenderer, typed as SortHeaderRenderer, for each
     * ColumnHeaderTable it is given.
     */
    public static final Function rendererFactory = 
    ( Function<ColumnHeaderTable,SortHeaderRenderer> ) ( th -> { return new TitleRenderer(th);} );

    private final PropertyGroup propertyStore = new PropertyGroup();
    /**
     * Kept apart from propertyStore, so it is copied and released separately.
     */
    private final FontSettings fontSettings = new FontSettings();
  
    public LookSettings() {
        this.defineProperties( this.propertyStore.getChangeListener() );
    }

    @Override
    public void release()
    {
        // Returns at once when already released, so neither group is released twice.
        if( isReleased2() ) return;
        this.propertyStore.release();
        this.fontSettings.release();
        super.release();
    }

    private void defineProperties( PropertyVisitor processor )
    {
        PropertyFactory pf = PropertyFactory.getInstance();      

        // These keys are the names that panels and listeners look up, such as row background and
        // grid color.
        processor.visit( pf.inlinedColorProperty( "background", Color.WHITE ) );
        processor.visit( pf.inlinedColorProperty( "row background", rowBackground ) );
        processor.visit( pf.inlinedColorProperty( "background header", Color.WHITE ) );
        processor.visit( pf.inlinedColorProperty( "foreground header", Color.BLACK ) );
        processor.visit( pf.inlinedColorProperty( "grid color", gridColor ) );
        processor.visit( pf.inlinedColorProperty( "row foreground", Color.BLACK ) );
    }


    public void copyFrom( LookSettings override )
    {
        if( override == null || override == this ) return;

        try{
            // Colors are copied first; if that throws, fonts are not copied and the error is only
            // reported.
            this.propertyStore.getModel().copyFrom( override.propertyStore.getModel() );
            this.fontSettings.copyFrom( override.fontSettings );            
        }        
        catch( Throwable ex ){
            ErrorReporter.report( ex, this.getClass(), "LookSettings.update() - " );
        }
    }

    @Override
    public Object clone() 
    {
        // A fresh instance with its own property groups, filled through copyFrom.
        LookSettings copy = new LookSettings();
        copy.copyFrom( this );
        return copy;
    }

    public void loadFromXML( XmlNode source ) 
    {
        try {        
            XmlNode lsNode = source.getChild("look");
            // With no look child, nothing is loaded and the current values stay.
            if( lsNode == null ) return;

            XmlNode propNode = lsNode.getChild("properties" );
            // A container child is read only when there is no properties child; otherwise the look
            // node is left unread.
            if( propNode == null ) 
            {
                XmlNode container = lsNode.getChild( "container" );
                if( container != null ) {
                    PropertyContainer properties = this.propertyStore.getModel();
                    if( properties != null ) 
                        properties.setPropertyKind( container );
                }
            }
        }
        catch( Throwable ex ){
            ErrorReporter.report( ex, this.getClass(), "LookSettings.loadFromXML()" );
        }
    }

    public void saveToXML( XmlNode source ) 
    {
        try{
            PropertyContainer pc = this.propertyStore.getModel();
            // Only the color container is written; font settings are not saved.
            XmlNode propNode = pc.getPropertyKind();
            XmlNode lookNode = new XmlNode("look");
            lookNode.addChild(propNode);
            source.addChild( lookNode );
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, this.getClass(), "LookSettings.saveToXML()" );
        }
    }

    public PropertyContainer getPropertyContainer()
    {
       return this.propertyStore.getModel(); 
    }

    public JComponent getPropertyComponent( String property_name )
    {
        PropertyContainer root = this.propertyStore.getModel();
        Property p = root.getProperty( property_name );  
        return p != null ? p.getOrCreateComponent() : null;
    }

    /**
     * Returns null for an unknown key; the value is cast to Color, which holds for the six keys
     * defined above.
     */
    public Color getColor( String key ) 
    {
        Color color = null;
        PropertyContainer root = this.propertyStore.getModel();
        Property p = root.getProperty( key );
        if( p != null ) color = (Color)p.getValue();
        return color;
    }

    public FontSettings getFontSettings() {
        return this.fontSettings;
    }

}
