/*
 * Holds the settings of both pads: a common "Enable Chart Tools Tool Pad" flag in its own property
 * group, a ToolbarSettings for the floating toolbar and a PadSettings for the chart tools pad. The
 * common flag is stored under "chart_tools_pad_common_settings". The two toolbar loaders also read
 * old XML nodes without a version attribute and copy their on/off property into the common flag.
 * The floating toolbar loader does this only when ChartToolsManager reports tools unavailable, and
 * the chart tools pad loader only when they are available. Writes to the flag call restart.
 */
package app.chart.toolpad.model;

import CVS.TimedObject;
import CVS.chart.toolbar.pad.PadSettings;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.toolbar.ToolbarSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Contains the floating toolbar and chart tools pad settings.
 */
public class ChartToolsSettings extends TimedObject {

    /**
     * A group holding the single boolean flag, false by default.
     */
    private final PropertyGroup store;

    private final ToolbarSettings padSettings;

    private final PadSettings primitivesSettings ;

    public ChartToolsSettings() {
        store = createStore();

        padSettings = new ToolbarSettings();
        primitivesSettings = new PadSettings();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // The store and both sub-settings are owned here and released with this object.
        store.release();

        padSettings.release();
        primitivesSettings.release();

        super.release();
    }

    /**
     * Create the structure holding the common settings.
     * @see #readBoolean(String)
     * @see #setProperty(String, Object)
     */
    private PropertyGroup createStore() {
        PropertyGroup result = new PropertyGroup();
        PropertyVisitor root = result.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();

        root.visit(factory.boolProperty("Enable Chart Tools Tool Pad", false));

        return result;
    }

    /**
     * Save the common settings.
     * @param rootXml XmlNode the settings are added to.
     */
    public void saveSettings(XmlNode rootXml) {
        // Writes the common property tree as a child of rootXml.
        XmlNode common = new XmlNode("chart_tools_pad_common_settings");
        common.addChild(getSettingsRoot().getPropertyKind());
        rootXml.addChild(common);
    }

    /**
     * Save the floating toolbar settings.
     */
    public void loadPadSettings(XmlNode rootXml) {
        // Writes the floating toolbar settings into rootXml through ToolbarSettings.writeXml.
        padSettings.writeXml(rootXml);
    }

    public void loadPrimitivesSettings(XmlNode rootXml) {
        // Writes the chart tools pad settings into rootXml.
        primitivesSettings.saveTo(rootXml);
    }

    /**
     * Load the common settings.
     */
    public void loadCommonSettings(XmlNode rootXml) {
        if (rootXml == null) {
            return;
        }
        XmlNode poolXml = rootXml.getChild("chart_tools_pad_common_settings");
        if (poolXml != null) {
            // Only the first child is read; a missing node leaves the flag unchanged, and restart
            // runs either way.
            XmlNode xml = (XmlNode)poolXml.getChildren().firstElement();
            if (xml != null) {
                getSettingsRoot().setPropertyKind(xml);
            }
        }
        restart();
    }

    /**
     * Load the parameters of the floating toolbar.
     */
    public void loadFloatingToolbar(XmlNode rootXml) {
        if (rootXml == null) {
            return;
        }
        // Current-format settings are always read first; the legacy flag is considered only when
        // chart tools are unavailable.
        padSettings.readXml(rootXml);

        if (ChartToolsManager.getInstance().isAvailable()) {
            return;
        }
        // legacy
        XmlNode toolbar = rootXml.getChild("floating_primitives_toolbar");
        if (toolbar == null) {
            return;
        }
        String version = toolbar.getAttribute("version");
        // Nodes written by ToolbarSettings.writeXml carry a version, so only older versionless
        // nodes have their "toggled" flag applied.
        if (version != null) {
            return;
        }
        applyBooleanProperty(toolbar, "toggled");
    }

    /**
     * Load the parameters of the chart tools pad.
     */
    public void loadOrganizedToolbar(XmlNode rootXml) {
        if (rootXml == null) {
            return;
        }
        // Mirrors loadFloatingToolbar, but the legacy "is_enabled" flag applies only when chart
        // tools are available.
        primitivesSettings.loadFrom(rootXml);

        if (!ChartToolsManager.getInstance().isAvailable()) {
            return;
        }
        // legacy
        XmlNode toolbar = rootXml.getChild("organized_primitives_toolbar");
        if (toolbar == null) {
            return;
        }
        String version = toolbar.getAttribute("version");
        if (version != null) {
            return;
        }
        applyBooleanProperty(toolbar, "is_enabled");
    }

    public ToolbarSettings getPadSettings() {
        return padSettings;
    }

    public PadSettings getPrimitivesSettings() {
        return primitivesSettings;
    }

    /**
     * Helper. Obtain boolean property from XML.
     *
     * @param parentXml  XmlNode where the floating/organized toolbar is saved.
     * @param propertyStr the property name
     */
    private void applyBooleanProperty(XmlNode parentXml, String propertyStr) {
        // Searches the children of the first child for a name attribute matching propertyStr,
        // ignoring case. Each match sets the enabled flag, so the last match wins, and the cast
        // expects a boolean property.
        if (parentXml == null || parentXml.getChildren() == null) {
            return;
        }
        XmlNode xml = (XmlNode)parentXml.getChildren().firstElement();
        if (xml == null) {
            return;
        }

        for (XmlNode z : (Vector<XmlNode>) xml.getChildren()) {
            String name = z.getAttribute("name");
            if (name != null && name.equalsIgnoreCase(propertyStr)) {
                Property p = PropertyFactory.getInstance().propertyFromElement(z);
                setPadEnabled(((Boolean)p.getValue()).booleanValue());
            }
        }
    }

    /**
     * Whether the floating toolbar or the chart tools pad is enabled.
     */
    public boolean isPadEnabled() {
        // FloatingToolbar reads its enabled state through this.
        return readBoolean("Enable Chart Tools Tool Pad");
    }

    public void setPadEnabled(boolean enabled) {
        setProperty("Enable Chart Tools Tool Pad", enabled);
    }

    /**
     * Helper, read property with string name.
     */
    private boolean readBoolean(String propertyStr) {
        // A missing or non-boolean property is reported and read as false.
        boolean result = false;
        Property property = getProperty(propertyStr);
        try {
            result = ((Boolean) property.getValue()).booleanValue();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Get boolean " + propertyStr + " prop value");
        }
        return result;
    }

    /**
     * Helper. Write property to the store.
     */
    private void setProperty(String keyName, Object value) {
        // Null keys and values are ignored, and restart runs only after a property was actually
        // written.
        if (value == null || keyName == null) {
            return;
        }

        Property property = getProperty(keyName);
        if (property != null) {
            property.setValue(value);
            restart();
        }
    }

     /**
     * Get root property container object.
     * @return root property container
     */
    private PropertyContainer getSettingsRoot() {
        if (store != null) {
            return store.getModel();
        }
        return null;
    }
    
    public Property getProperty(String key) {
        PropertyContainer root = getSettingsRoot();
        // Gives null when there is no root container.
        return (root != null ? root.getProperty(key) : null);
    }

}
