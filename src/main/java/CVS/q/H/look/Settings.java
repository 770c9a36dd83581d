/*
 * Bundles the trading report's DataSettings and LookSettings and handles them together:
 * construction creates both, release frees both, and copy, load and save go to each part in turn.
 * Static loadDefault and saveDefault read and write one XML document under a fixed cache key
 * through ServiceLocator, so all callers share the same defaults. applyTo and applyAndSave push
 * look settings into a module that must be a TradingReportColorPane.
 */
package CVS.q.H.look;

import CVS.LifecycleObject;
import CVS.trades.recap.TradingReportColorPane;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Trading report settings.
 * Own both Data and Look settings !!!!
 *
 */
public class Settings 
        extends LifecycleObject
        implements Cloneable  {
    
    private final DataSettings dataSettings;
    private final LookSettings lookSettings;
    
    public Settings()
    {
        dataSettings = new DataSettings();
        lookSettings = new LookSettings();
    }

    @Override
    public void release() {
        // Stops a second release from releasing the parts again.
        if (isReleased2()) {
            return;
        }

        // Releases look, then data, then the superclass; the owned parts are released only here.
        lookSettings.release();
        dataSettings.release();

        super.release();
    }
    
    
    public static void loadDefault(Settings settings) { 
        
        // Same key as saveDefault, so this reads back what was last saved; when nothing is cached,
        // the given settings keep their values.
        String key = "Trading_Report_default.xml";
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            XmlNode data = locator.getCachedResponse(key);
            if (data != null) {
                settings.load(data);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, Settings.class, "Settings.loadDefault() - ");
        }
    }
    
    public static void saveDefault(Settings settings) { 
        if (settings == null)
            return;
        
        String key = "Trading_Report_default.xml";
        try {
            // The root is named settings; LookSettings then looks for its look child directly
            // under it on load.
            XmlNode data = new XmlNode("settings");      
            settings.save(data);
            ServiceLocator locator = ServiceLocator.getInstance();
            locator.sendCachedRequest(key, data);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, Settings.class, "Settings.saveDefault() - ");
        }
    }

    /**
     * Copies the look and data settings of the given source.
     * @param source the settings to copy from
     */
     public void copyFrom(Settings source) {
        // Null and self sources are ignored, so neither part is copied onto itself.
        if (source == null || source == this) {
            return;
        }
                   
        lookSettings.copyFrom(source.lookSettings);
        dataSettings.copyFrom(source.dataSettings);
    }
     
    public Settings copy() {

        // The copy builds fresh parts and then copies values into them, so it never shares
        // DataSettings or LookSettings objects with this instance.
        Settings copy = new Settings();
        copy.copyFrom(this);
        return copy;
    }

    public void load(XmlNode rootNode) { // see save()
        // Load and save visit the parts in the same order, look first and then data.
        lookSettings.loadFromXML(rootNode);
        dataSettings.readFrom(rootNode);
    }

    public void save(XmlNode rootNode) {
        lookSettings.saveToXML(rootNode);
        dataSettings.writeTo(rootNode);
    }

    public void applyTo(ModuleConfig module, XmlNode xml) {
        if (xml != null) {
             // Works on a throwaway Settings loaded from xml rather than on this instance. Its
             // look is applied to the module, then written back into the same xml node, and then
             // the throwaway is released.
             Settings settings = new Settings();
            settings.load(xml);
            // The cast throws ClassCastException when module is not a TradingReportColorPane.
            TradingReportColorPane targetSettings = (TradingReportColorPane) module; 
            targetSettings.applySettings(settings.getLookSettings());
            settings.save(xml);     // here it is coming back modified
            settings.release(); // also save memory consumption    
        }
    }

    public void applyAndSave(ModuleConfig module, XmlNode xml) {

        if (module == null)
            return;
        
        // The xml-derived look is applied first and this object's look second, so the module ends
        // with this object's values; this object is then stored as the shared default.
        applyTo(module, xml);
        TradingReportColorPane targetSettings = (TradingReportColorPane) module;
        targetSettings.applySettings(this.lookSettings);
        saveDefault(this);
    }

    /**
     * @return the lookSettings
     */
    public LookSettings getLookSettings() {
        return lookSettings;
    }

    /**
     * @return the dataSettings
     */
    public DataSettings getDataSettings() {
        return dataSettings;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
