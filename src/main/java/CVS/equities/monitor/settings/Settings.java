/*
 * Bundles a LookSettings and a FilterSettings into one unit that copies, releases, and reads and
 * writes XML as a whole. The static loadDefault and saveDefault move the defaults for new monitors
 * through ServiceLocator's cached "EQT_Monitor_default.xml" entry. loadInto and saveFrom apply a
 * theme's colors both to a stored XML node and to this instance.
 */
package CVS.equities.monitor.settings;

import CVS.LifecycleObject;
import CVS.content.pane.MonitorColorsPane;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class Settings extends LifecycleObject implements Cloneable {
    private final LookSettings lookSettings = new LookSettings();
    private final FilterSettings viewSettings = new FilterSettings();

    @Override
    public void release() {
        if (isReleased2()) return;
        this.lookSettings.release();
        this.viewSettings.release();
        super.release();
    }

    public static void loadDefault(Settings settings) {
        try {
            // Both parts read from the same response node, each picking out its own child nodes; a
            // missing response keeps the current values.
            XmlNode response = ServiceLocator.getInstance().getCachedResponse("EQT_Monitor_default.xml");
            if (response != null) {
                settings.getLookSettings().loadFromXML(response);
                settings.getViewSettings().loadFromXML(response);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, Settings.class, "Settings.loadDefault()");
        }
    }

    public static void saveDefault(Settings settings) {
        if (settings == null) return;
        
        try {
            XmlNode node = new XmlNode("settings");
            settings.getLookSettings().saveToXML(node);
            // The exchange is left out so that new frames do not inherit this frame's exchange.
            settings.getViewSettings().saveWithoutExchange(node);
            ServiceLocator.getInstance().sendCachedRequest("EQT_Monitor_default.xml", node);
        } catch (Throwable e) {
            ErrorReporter.report(e, Settings.class, "Settings.saveDefault()");
        }
    }

    public void copyFrom(Settings other) {
        // A null or identical source is ignored.
        if (other == null || other == this) return;
        
        this.lookSettings.update(other.lookSettings);
        this.viewSettings.copyFrom(other.viewSettings);
    }

    public Settings copy() {
        Settings copy = new Settings();
        copy.copyFrom(this);
        return copy;
    }

    public void loadFromXML(XmlNode node) {
        this.lookSettings.loadFromXML(node);
        this.viewSettings.loadFromXML(node);
    }

    public void saveToXML(XmlNode node) {
        this.lookSettings.saveToXML(node);
        this.viewSettings.saveToXML(node);
    }

    public LookSettings getLookSettings() {
        return this.lookSettings;
    }

    public FilterSettings getViewSettings() {
        return this.viewSettings;
    }

    public void loadInto(ModuleConfig config, XmlNode node) {
        if (node == null) return;
        
        // Parses the node into a temporary Settings, applies the theme colors to its look, writes
        // it back into the same node and releases it. config must be a MonitorColorsPane, or the
        // cast fails.
        Settings copy = new Settings();
        copy.loadFromXML(node);
        
        MonitorColorsPane colorsPane = (MonitorColorsPane) config;
        colorsPane.applyToSettings(copy.getLookSettings());
        
        copy.saveToXML(node);
        copy.release();
    }

    public void saveFrom(ModuleConfig config, XmlNode node) {
        if (config == null) return;
        
        // The node is updated first, then this instance's look, and the result is stored as the
        // default for new frames.
        loadInto(config, node);
        
        MonitorColorsPane colorsPane = (MonitorColorsPane) config;
        colorsPane.applyToSettings(getLookSettings());
        
        saveDefault(this);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
