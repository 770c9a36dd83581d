/*
 * Wraps one LookSettings for the trading view and moves it between XML, a theme configuration and
 * a stored default. The static pair reads and writes that default through ServiceLocator's cached
 * Trading_Algos_default.xml entry, with a settings root around the look node. loadIntoComponent
 * applies a node's look to a TradingAlgosColorSettings, then this object's own look, then stores
 * this object as the default.
 */
package CVS.q.G.lookSettings;

import CVS.LifecycleObject;
import CVS.algo.ui2.TradingAlgosColorSettings;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class TradingSettings extends LifecycleObject  
{

    public static void loadDefault( TradingSettings settings )
    {
        try{
            
            ServiceLocator sl = ServiceLocator.getInstance();
            // A missing cached response leaves the settings unchanged; a null settings ends in the
            // catch and is reported, whereas saveDefault returns early.
            XmlNode response = sl.getCachedResponse( "Trading_Algos_default.xml" );
            if( response != null ) settings.getLookSettings().loadFromXML( response );
        }
        catch( Throwable ex ){
            ErrorReporter.report( ex, TradingSettings.class, "Settings.loadDefault()" );
        }
    }

    public static void saveDefault( TradingSettings settings )
    {
        if( settings == null ) return;   
         
        try{
            // The default is written as a settings root holding a look node, which holds the color
            // container.
            XmlNode root = new XmlNode("settings");
            settings.getLookSettings().saveToXML( root );
            ServiceLocator sl = ServiceLocator.getInstance();
            sl.sendCachedRequest( "Trading_Algos_default.xml", root );
        }
        catch( Throwable ex ){
            ErrorReporter.report( ex, TradingSettings.class, "Settings.saveDefault()" );
        }
    }
    
    private final LookSettings lookSettings = new LookSettings();

    @Override
    public void release()
    {
        // Returns at once when already released.
        if( isReleased2() ) return;
        super.release();
    }

    @Override
    public Object clone()
    {   
        // A fresh instance filled through copyFrom, which lets TradingSettingsPanel edit a copy.
        TradingSettings ts = new TradingSettings(); 
        ts.copyFrom( this );
        return ts;
    }

    public void copyFrom( TradingSettings override ) 
    {
        if( override == null || override == this ) return;
        this.lookSettings.copyFrom( override.lookSettings );
    }

    // Named as the content pane uses them: loadFromXML writes these settings into the node, and
    // saveToXML reads them from it.
    public void loadFromXML( XmlNode source ) {
        this.lookSettings.saveToXML( source );
    }

    public void saveToXML( XmlNode destination ) {
        this.lookSettings.loadFromXML( destination );
    }

    public void loadIntoComponent( ModuleConfig component, XmlNode lookSettings )
    {
        if( component == null ) return;
        this.applyToComponent( component, lookSettings );
        // Throws ClassCastException unless component is a TradingAlgosColorSettings; because this
        // runs after applyToComponent, this object's look is applied last.
        TradingAlgosColorSettings tacs = (TradingAlgosColorSettings)component;
        tacs.applyTheme( this.getLookSettings() );
        
        // Every call also overwrites the stored default with this object's look.
        TradingSettings.saveDefault( this );
    }

    // reads the settings from the node, lets the pane apply them and writes them back
    public void applyToComponent( ModuleConfig component, XmlNode source )
    {
        // A null source does nothing. component must be a TradingAlgosColorSettings. The temporary
        // Settings is released after it is written back.
        if( source != null )
        {
            TradingSettings settings = new TradingSettings();
            settings.saveToXML( source );

            TradingAlgosColorSettings config_panel = (TradingAlgosColorSettings)component;
            config_panel.applyTheme( settings.getLookSettings() );
            
            // Writes the temporary settings back by appending a new look node to source through
            // LookSettings.saveToXML.
            settings.loadFromXML( source );
            settings.release();
        }
    }

    public LookSettings getLookSettings() {
        return this.lookSettings;
    }

}
