/*
 * Holds a chart's settings: a property container of general flags plus a set of sub-settings
 * objects for drawing, overlays, order entry, tooltips, alarms and other chart features.
 * loadSettings walks the children of an XML node and hands each to the sub-object matching its
 * "id" attribute, and toXmlElement writes one child per sub-object under the same ids, so the two
 * methods must stay in step. copyFrom and clone move settings by that XML round trip. Mutators and
 * loadSettings end with restart, and release frees every sub-object before the superclass.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.TimedObject;
import CVS.chart.rollover.RolloverSettings;
import CVS.chart.details.SettingsModel;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.vtc.VolumeTradeSettings;
import CVS.collections.ObjectListView;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.IntConstraints;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ConsoleLogger;
import CVS.xml.XmlNode;
import app.chart.pad.OapSettings;
import app.chart.toolpad.model.ChartToolsSettings;
import chart.conditionalorders.PanelSettings;

import java.util.Vector;

public class ChartSettings2 extends TimedObject {
    /**
     * Property container built by createSettings; the getters below look properties up by the
     * exact display names registered there.
     */
    private PropertyContainer settings;
    /**
     * Assigned as a side effect of createSettings, before settings receives this group's model.
     */
    private PropertyGroup settingsFactory;
    private ChartSettings3 drawing;
    private OverlayManager chart;
    private InfoBox infoBox;
    private ChartPluginSettings orderEntry;
    private TooltipSettings tooltip;
    private ResolutionSettings qcc2;
    private AlarmSettings alarms;
    private PanelSettings condOrder;
    private VolumeTradeSettings vtc;
    private RolloverSettings rollover;
    private SettingsModel news;
    private OapSettings oap;
    private final ChartToolsSettings chartToolsPad;
    private ChartProperties organizedPrimitives;

    public ChartSettings2() {
        // Runs first, so settingsFactory and settings both exist before any sub-object is built.
        settings = createSettings();
        drawing = new ChartSettings3();
        chart = new OverlayManager();
        infoBox = new InfoBox();
        orderEntry = new ChartPluginSettings();
        tooltip = new TooltipSettings();
        qcc2 = new ResolutionSettings();
        alarms = new AlarmSettings();
        condOrder = new PanelSettings();
        vtc = new VolumeTradeSettings();
        rollover = new RolloverSettings();
        news = new SettingsModel();
        // Built from the orderEntry, tooltip and drawing instances, so those must be created
        // before this line.
        oap = new OapSettings(orderEntry, tooltip, drawing);
        chartToolsPad = new ChartToolsSettings();
        organizedPrimitives = new ChartProperties();
    }

    @Override
    public void release() {
        // Returns early once released, so a second release call does not release the sub-objects
        // again.
        if (isReleased2()) {
            return;
        }

        // oap is released first, ahead of the orderEntry, tooltip and drawing objects it was
        // constructed with.
        oap.release();
        rollover.release();
        news.release();
        vtc.release();
        alarms.release();
        condOrder.release();
        qcc2.release();
        tooltip.release();
        orderEntry.release();
        infoBox.release();
        // The overlay manager is torn down with dispose rather than release.
        chart.dispose();
        drawing.release();
        chartToolsPad.release();
        organizedPrimitives.release();

        // The superclass release runs last, after every sub-object has been freed.
        super.release();
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    private PropertyContainer createSettings() {
        PropertyFactory factory = PropertyFactory.getInstance();
        settingsFactory = new PropertyGroup();
        // Each property is registered by passing it to the group's visitor; the names used here
        // are the keys for getProperty.
        PropertyVisitor view = settingsFactory.getChangeListener();

        view.visit(factory.boolProperty("Show Status Bar", true));
        view.visit(factory.boolProperty("updateNoOfFuturePointsAtChartDrag", false));
        // Default 5 within the range 0 to 100; getScrollForwardStart and getScrollForwardEnd read
        // these bounds back as 0 and 100.
        view.visit(factory.intProperty("Scroll Forward", 5, 0, 100));
        view.visit(factory.boolProperty("Chart Tooltip Text Box", false));
        view.visit(factory.boolProperty("Print With Colors From Screen", false));
        view.visit(factory.boolProperty("Ignore Charts Cache at Reload", true));

        // Only the default depends on the license; a saved value read by loadSettings replaces it.
        if (ChartOptions.isFullLicense()) {
            view.visit(factory.boolProperty("dragModeInteraction", true));
        } else {
            view.visit(factory.boolProperty("dragModeInteraction", false));
        }

        view.visit(factory.boolProperty("enableTimeBasedFilters", false));
        view.visit(factory.boolProperty("enableContinuation", false));

        // The two allowed choices; isChartAlignmentRight compares the current value with "Right
        // Alignment".
        Vector vector = new Vector(2);
        vector.addElement("Left Alignment");
        vector.addElement("Right Alignment");
        view.visit(factory.stringProperty("Chart Alignment", "Left Alignment", vector.elements()));

        return settingsFactory.getModel();
    }

    public boolean isShowStatusBar() {
        return ((Boolean) settings.getProperty("Show Status Bar").getValue()).booleanValue();
    }

    public int getScrollForward() {
        return ((Integer) settings.getProperty("Scroll Forward").getValue()).intValue();
    }

    public int getScrollForwardStart() {
        // Reads the min of the IntConstraints attributes attached when the property was created, 0
        // with the registration above.
        return ((IntConstraints) settings.getProperty("Scroll Forward").getAttributes()).min;
    }

    public int getScrollForwardEnd() {
        return ((IntConstraints) settings.getProperty("Scroll Forward").getAttributes()).max;
    }

    public boolean isDragModeInteraction() {
        // Also honours "standard_interaction", which createSettings never registers;
        // getBooleanSetting yields false when the container has no property of that name.
        return getBooleanSetting("dragModeInteraction") || getBooleanSetting("standard_interaction");
    }

    public ChartSettings3 getDrawing() {
        return drawing;
    }

    /** The appearance settings (colors, drawing tool options): the drawing settings. */
    public ChartSettings3 getAppearance() {
        return drawing;
    }

    /** The chart-wide settings of the drawing (colors, scroll and tool options). */
    public ChartSettings3 getChartSettings() {
        return drawing;
    }

    public void setDrawing(ChartSettings3 drawings) {
        drawing = drawings;
        // Called after the drawing settings are replaced, as the other mutators do.
        restart();
    }

    public ChartDisplayOptions getChartModel() {
        return chart.getStore();
    }

    public ChartStyleSettings findChartItem(String name) {
        return chart.getOverlayOrDefault(name);
    }

    public ChartStyleSettings lookupChartItem(String name) {
        return chart.getOverlay(name);
    }

    public void addChartItem(ChartStyleSettings setting) {
        chart.addOverlay(setting);
    }

    public ObjectListView getChartMetrics() {
        return chart.getOverlayList();
    }

    /**
     * Removes the overlay with this name from the overlay manager.
     */
    public void setChartSelection(String name) {
        chart.removeOverlay(name);
    }

    public String getChartName() {
        // Name of the active data view held in the overlay store.
        return chart.getStore().getActiveDataView();
    }

    public TooltipSettings getTooltipSettings() {
        return tooltip;
    }

    public ResolutionSettings getQcc2Settings() {
        return qcc2;
    }

    public AlarmSettings getAlarmsSettings() {
        return alarms;
    }

    public PanelSettings getCondOrderSettings() {
        return condOrder;
    }

    public VolumeTradeSettings getVtcSettings() {
        return vtc;
    }

    public RolloverSettings getRolloverSettings() {
        return rollover;
    }

    public SettingsModel getNewsSettings() {
        return news;
    }

    public OapSettings getOapSettings() {
        return oap;
    }

    public InfoBox getInfoBoxSettings() {
        return infoBox;
    }

    /** The settings of the order entry plug-in of the chart. */
    public ChartPluginSettings getPluginSettings() {
        return getOrderEntrySettings();
    }

    public ChartPluginSettings getOrderEntrySettings() {
        return orderEntry;
    }

    public ChartToolsSettings getChartToolsPadSettings() {
        return chartToolsPad;
    }

    public void broadcast(ChartType type) {
        // Serialises the current settings with toXmlElement and saves them as the default template
        // for the given chart type.
        ChartTemplate.saveDefault(new ChartTemplate(type, toXmlElement()));
    }

    /**
     * A node with no children returns without calling restart. Children with no "id" attribute are
     * skipped, and unknown ids are ignored.
     */
    public void loadSettings(XmlNode root) {
        Vector vector = root.getChildren();
        int count = 0;
        if (vector == null) {
            return;
        }
        
        for (int i = 0; i < vector.size(); i++) {
            XmlNode node = (XmlNode) vector.elementAt(i);
            String value = node.getAttribute("id");
            if (value == null) {
                continue;
            }
            if (value.equals("props")) {
                // Checked before setPropertyKind loads the node, to learn whether the saved XML
                // holds the newer key at all.
                boolean dragModeInteractionFound = this.hasDragModeInteraction(node);
                settings.setPropertyKind(node);
                
                // If the saved XML lacks the new key, the old "standard_interaction" value is
                // copied into it. When that entry is also missing, findStandardInteraction returns
                // null and the resulting exception is caught and logged, leaving the current
                // value.
                if (!dragModeInteractionFound) {
                    try {
                        Boolean newValue = Boolean.valueOf(findStandardInteraction(node).getAttribute("value"));
                        settings.getProperty("dragModeInteraction").setValue(newValue.booleanValue());
                    } catch (Exception e) {
                        ConsoleLogger.println("properties -> backward compatibility.");
                    }
                }
            } else if (value.equals("drawing")) {
                drawing.load(node);
            } else if (value.equals("chart")) {
                chart.load(node);
            } else if (value.equals("info box")) {
                infoBox.loadFromXml(node);
            } else if (value.equals("order_entry")) {
                orderEntry.loadSettings(node);
            } else if (value.equals("tooltip")) {
                tooltip.setTheme(node);
            } else if (value.equals("qcc2")) {
                qcc2.loadSettings(node);
            } else if (value.equals("alarms")) {
                alarms.load(node);
            } else if (value.equals("condOrder")) {
                condOrder.loadFrom(node);
            } else if (value.equals("vtc")) {
                vtc.loadSettings(node);
            } else if (value.equals("rollover")) {
                rollover.loadSettings(node);
            } else if (value.equals("news")) {
                news.loadSettings(node);
            } else if (value.equals("oap")) {
                oap.loadSettings(node);
            } else if (value.equals("chart_tools_pad_common_settings")) {
                chartToolsPad.loadCommonSettings(node);
            }
            // The toolbar ids are tested in a chain of their own, but ids are distinct strings, so
            // at most one branch across both chains acts on a child.
            if (value.equals("float_chart_tools_toolbar")) {
                chartToolsPad.loadFloatingToolbar(node);
            } else if (value.equals("organized_primitives_toolbar")) {
                chartToolsPad.loadOrganizedToolbar(node);
            }
        }

        // restart runs once, after every child has been applied.
        restart();
    }

    /**
     * Builds a "properties" root with one child per sub-object, each tagged with the same "id"
     * value that loadSettings dispatches on. Some sub-objects return their own node; the others
     * fill a fresh "settings" node.
     */
    public XmlNode toXmlElement() {
        XmlNode root = new XmlNode("properties");
        String id = "id";
        // The general flags come from the container itself and are tagged "props".
        XmlNode node = settings.getPropertyKind();
        node.setAttribute(id, "props");
        root.addChild(node);
        node = drawing.save();
        node.setAttribute(id, "drawing");
        root.addChild(node);
        node = chart.save();
        node.setAttribute(id, "chart");
        root.addChild(node);
        node = infoBox.toXml();
        node.setAttribute(id, "info box");
        root.addChild(node);
        node = orderEntry.saveSettings();
        node.setAttribute(id, "order_entry");
        root.addChild(node);
        node = tooltip.getTheme();
        node.setAttribute(id, "tooltip");
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "qcc2");
        qcc2.saveSettings(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "alarms");
        alarms.save(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "condOrder");
        condOrder.saveTo(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "vtc");
        vtc.saveSettings(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "rollover");
        rollover.saveSettings(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "news");
        news.saveSettings(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "oap");
        oap.saveSettings(node);
        root.addChild(node);
        node = new XmlNode("settings");
        node.setAttribute(id, "chart_tools_pad_common_settings");
        chartToolsPad.saveSettings(node);
        root.addChild(node);

        node = new XmlNode("settings");
        node.setAttribute(id, "float_chart_tools_toolbar");
        // The node is handed to chartToolsPad under the id that loadSettings later passes to
        // loadFloatingToolbar.
        chartToolsPad.loadPadSettings(node);
        root.addChild(node);

        node = new XmlNode("settings");
        node.setAttribute(id, "organized_primitives_toolbar");
        // Likewise paired with loadOrganizedToolbar in loadSettings.
        chartToolsPad.loadPrimitivesSettings(node);
        root.addChild(node);

        return root;
    }

    /**
     * Copying onto itself returns at once. Otherwise the other object's full XML is loaded here,
     * which also triggers restart.
     */
    public void copyFrom(ChartSettings2 other) {
        if (this == other) {
            return;
        }
        loadSettings(other.toXmlElement());
    }

    @Override
    public Object clone() {
        // A new instance with default settings is overwritten through the XML round trip, so the
        // copy gets its own sub-objects instead of sharing this one's.
        ChartSettings2 copy = new ChartSettings2();
        copy.copyFrom(this);

        return copy;
    }

    public void setBooleanSetting(String name, boolean value) {
        Property property = settings.getProperty(name);
        // Unknown names are ignored, and restart is not called.
        if (property == null) {
            return;
        }
        property.setValue(value ? Boolean.TRUE : Boolean.FALSE);
        restart();
    }

    public boolean getBooleanSetting(String name) {
        Property property = settings.getProperty(name);
        if (property == null) {
            return false;
        }
        // Assumes a Boolean-valued property; used on "Scroll Forward" or "Chart Alignment", this
        // cast throws ClassCastException.
        return ((Boolean) property.getValue()).booleanValue();
    }
    
    /**
     * Scans only the direct children, comparing each one's "name" attribute with
     * "dragModeInteraction".
     */
    private boolean hasDragModeInteraction(XmlNode parent) {
        if (parent == null) {
            return false;
        } else {
            Vector children = parent.getChildren();

            for(int i = 0; i < children.size(); ++i) {
                XmlNode child = (XmlNode)children.get(i);
                if (child.getAttribute("name").equals("dragModeInteraction")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Same scan as hasDragModeInteraction, but it returns the matching child node so its "value"
     * attribute can be read.
     */
    private XmlNode findStandardInteraction(XmlNode parent) {
        if (parent == null) {
            return null;
        } else {
            Vector children = parent.getChildren();

            for(int i = 0; i < children.size(); ++i) {
                XmlNode child = (XmlNode)children.get(i);
                if (child.getAttribute("name").equals("standard_interaction")) {
                    return child;
                }
            }

            return null;
        }
    }

    public boolean isChartAlignmentRight() {
        return ((String) settings.getProperty("Chart Alignment").getValue()).equals("Right Alignment");
    }

    public String getChartAlignment(){
        return ((String) settings.getProperty("Chart Alignment").getValue());
    }
}
