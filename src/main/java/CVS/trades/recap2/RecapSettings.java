/*
 * Holds the three trades recap display options as named string properties, persists them as XML
 * through the server settings store and reads them back. The constructor registers each option
 * with its default through the group's change listener, and the getters fall back to the same
 * defaults when a property is missing. Saving serializes the property container under a
 * tradesRecapSettings element on a worker thread; loading applies that element's first child back
 * to the container. Every getter and setter needs the container, so they must only be used before
 * release.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Wraps the properties for settings for all positions monitor trades recap dialogs.
 */
public class RecapSettings extends LifecycleObject {
    
    /**
     * Model of settingsStore that every getter and setter reads and writes through.
     */
    private PropertyContainer settings;
    
    private PropertyGroup settingsStore;
    
    private PropertyVisitor properties;
    
    public RecapSettings () {
        this.settingsStore = new PropertyGroup ();
        this.settings = settingsStore.getModel ();
        this.properties = settingsStore.getChangeListener ();
        initProperties ();
    }
    
    @Override
    public void release () {
        // A second call returns here, so the group is released only once.
        if ( isReleased2 () ) return;
        if ( settingsStore != null ) {
            settingsStore.release ();
        }
        settingsStore = null;
        properties = null;
        settings = null;
        super.release ();
    }

    private void initProperties () {
        try {
            PropertyFactory factory = PropertyFactory.getInstance();
            // These defaults match the fallbacks in getTitleAs, getTradesAs and isLegPrice, so a
            // missing property and a fresh one read the same.
            properties.visit(factory.stringProperty("Title as", "Quoted Instrument"));
            properties.visit(factory.stringProperty("Trades as", "Trading Month"));
            properties.visit(factory.stringProperty("Strategy legs per", "Leg price"));
        } 
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, getClass(), 
                "TradesRecap - settings - init properties"
            );
        }
    }
    
    final XmlNode buildElement () {
        XmlNode element = new XmlNode("tradesRecapSettings");
        // Pairs with applyElement: the container's XML is the single child here, and applyElement
        // later reads it back as the first child.
        element.addChild(settings.getPropertyKind());
        return element;
    }

    private void applyElement ( XmlNode element ) {
        if ( element != null ) {
            // An element with no children leaves every property unchanged.
            if ( element.getChildCount() > 0 ) {
                settings.setPropertyKind((XmlNode)element.getChildren().firstElement());
            }
        } 
    }
    
    public void loadSettings () {
        try {
            // SaveSettingsTask writes under this same key; a null result keeps the current values,
            // and any failure is reported, not thrown.
            XmlNode xmlList = ServerAPI.getInstance().readSetting( new LoadKey(
                    "trdes_recap.xml", false, true
                ));
            if ( xmlList != null ) {
                applyElement(xmlList);
            }
        } 
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, getClass(), "Load TradesRecap Settings");
        }
    }

    void saveSettings () {
        // The write runs on its own worker thread, so this returns before it finishes.
        SaveSettingsTask task = new SaveSettingsTask (this, "SaveTradeRecapSettings");
        task.start ();
    }

    String getTitleAs() {
        Property property = settings.getProperty("Title as");
        if ( property != null && property.getValue () != null ) {
           return (String)property.getValue(); 
        }
        else return "Quoted Instrument";
    }
    
    public void setTitleAs ( String titleAs ) {
        // Only Contract and Quoted Instrument are stored; null or any other value leaves the
        // property unchanged.
        if ( titleAs != null ) {
            Property property = settings.getProperty("Title as");
            if ( property != null ) {
                if ( "Contract".equals(titleAs) ) {
                    property.setValue("Contract");
                }
                else if ( "Quoted Instrument".equals(titleAs) ) {
                    property.setValue("Quoted Instrument");
                }
            } 
        }
    }

    String getTradesAs() {
        Property property = settings.getProperty("Trades as");
        if ( property != null && property.getValue() != null) {
           return (String)property.getValue(); 
        }
        else return "Trading Month";
    }
    
    public void setTradesAs ( String tradesAs ) {
        // Accepts Contract, Quoted Instrument and Trading Month; anything else, including null, is
        // ignored.
        if ( tradesAs != null ) {
            Property property = settings.getProperty("Trades as");
            if ( property != null ) {
                if ( "Contract".equals(tradesAs) ) {
                    property.setValue("Contract");
                }
                else if ( "Quoted Instrument".equals(tradesAs) ) {
                    property.setValue("Quoted Instrument");
                }
                else if ( "Trading Month".equals(tradesAs) ) {
                    property.setValue("Trading Month");
                }
            }
        } 
    }

    /**
     * Whether strategy legs are shown per leg price rather than differential price.
     */
    boolean isLegPrice () {
        Property property = settings.getProperty("Strategy legs per");
        if ( property != null ) {
           // Any value except Differential price counts as leg price, so a null value, Leg price
           // or an unknown string all return true.
           if ( "Differential price".equals(property.getValue()) ) {
                return false;
           }
           else {
               return true;
           }
        }
        /*
        Settings are leg price by default.
        */
        else return true;
    }
    
    public void setLegPrice ( boolean legQuotePrice ) {
        Property property = settings.getProperty("Strategy legs per");
        if ( property != null ) {
            // Stores exactly the two strings that isLegPrice distinguishes.
            if ( legQuotePrice ) property.setValue("Leg price");
            else property.setValue("Differential price");
        }
    }

}
