/*
 * Holds block-trades display settings: a table settings object for columns, colors, grid, insets
 * and fonts, two notification flags kept in a property group, and a folded flag. New instances
 * start with six default columns, a fixed odd-row background and both flags off. clone and
 * copyFrom copy all three parts, and loadFromXml and toXml carry them in a settings node. The
 * static loadDefault and saveDefault read and write the shared default through the service
 * locator's cached BT_default.xml entry.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.font.FontSettings;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;

class BlockTradesSettings extends LifecycleObject {

    /**
     * Package-visible; the panel reaches it through getTableSettings.
     */
    TableSettings tableSettings = new TableSettings();

    private PropertyContainer properties;
    private PropertyGroup propertyContainer;
    private boolean folded;
    /**
     * Version attribute from the last loadFromXml; it is null until then or when the attribute is
     * absent, which isLegacy reports as legacy.
     */
    private String version;

    public BlockTradesSettings() {
        final CVS.ComponentsV2.model.TableSettings columns = tableSettings.getColumns();
        columns.addColumnEntry("Contract", 100);
        columns.addColumnEntry("Price", 50);
        columns.addColumnEntry("Qty", 50);
        columns.addColumnEntry("Date", 100);
        columns.addColumnEntry("Time", 100);
        columns.addColumnEntry("Full Name", 150);
        columns.setOddBackground(new Color(159, 207, 255));

        propertyContainer = new PropertyGroup();

        // Both flags are registered through the group's visitor, and properties is the group's
        // model, from which every flag lookup by name comes.
        final PropertyVisitor visitor = propertyContainer.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        visitor.visit(factory.boolProperty("enableNotificationsBT", Boolean.FALSE.booleanValue()));
        visitor.visit(factory.boolProperty("enableAudioBT", Boolean.FALSE.booleanValue()));
        properties = propertyContainer.getModel();

        folded = false;
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        propertyContainer.release();
        tableSettings.release();

        super.release();
    }

    @Override
    public Object clone() {
        // The clone starts from constructor defaults, then copyFrom overwrites the table settings,
        // both flags and folded.
        BlockTradesSettings copy = new BlockTradesSettings();
        copy.copyFrom(this);
        return copy;
    }

    public void applySorting(ObjectListView availableColumns) {
        tableSettings.getColumns().setColumnOrder(availableColumns);
    }

    public TableSettings getTableSettings() {
        return tableSettings;
    }

    public CVS.ComponentsV2.model.TableSettings getColumns() {
        return tableSettings.getColumns();
    }

    public void setColumns(CVS.ComponentsV2.model.TableSettings columns) {
        tableSettings.setColumns(columns);
    }

    public void copyFrom(BlockTradesSettings source) {
        // Copying from itself or from null is ignored.
        if (source == this || source == null) return;

        tableSettings.copyFrom(source.tableSettings);

        properties.getProperty("enableNotificationsBT").setValue(Boolean.valueOf(source.isEnableNotifications()));
        properties.getProperty("enableAudioBT").setValue(Boolean.valueOf(source.isEnableAudio()));

        folded = source.isFolded();
    }

    public void loadFromXml(XmlNode xml) {
        // Each section has its own try block, so a failure in one is reported and the later
        // sections still load.
        try {
            version = xml.getAttribute("version");
            XmlNode tableNode = xml.getChild("table_settings");
            // stored sorting on the Date and Time columns is dropped
            if (tableNode != null && tableNode.getChild("sorting") != null
                    && tableNode.getChild("sorting").getChildren() != null) {
                // Stored Date and Time sort entries are collected first and then removed from the
                // end backwards, so the loop never walks a list it is changing. For example,
                // sorting on Price, Date and Time leaves only Price.
                Vector<XmlNode> timeAndDateElements = new Vector<XmlNode>();
                int sortChildrenSize = tableNode.getChild("sorting").getChildren().size();
                for (int i = 0; i < sortChildrenSize; i++) {
                    XmlNode element = (XmlNode) tableNode.getChild("sorting").getChildren().elementAt(i);
                    if (element.getAttribute("id").equals("Time") || element.getAttribute("id").equals("Date")) {
                        timeAndDateElements.add(element);
                    }
                }
                for (int i = timeAndDateElements.size()-1; i >= 0; i--) {
                    XmlNode element = timeAndDateElements.elementAt(i);
                    tableNode.getChild("sorting").getChildren().remove(element);
                }
            }
            // Without a table node the table settings keep their current values.
            if (tableNode != null) tableSettings.loadFromXml(tableNode);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "load columns from xml");
        }

        try {
            XmlNode tabNode = xml.getChild("notifications_properties");
            if (tabNode != null) {
                properties.setPropertyKind(tabNode.getChild("container"));
            } else {
                // With no notifications node, both flags are reset to false instead of keeping
                // their current values.
                properties.getProperty("enableNotificationsBT").setValue(Boolean.valueOf(false));
                properties.getProperty("enableAudioBT").setValue(Boolean.valueOf(false));
            }

        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Load Block Trades notification settings from XML");
        }

        try {
            XmlNode xmlFold = xml.getChild("expandable_pane");

            if (xmlFold != null) {
                // Boolean.valueOf gives true only for "true" in any case, so a missing or other
                // attribute means not folded.
                folded = Boolean.valueOf(xmlFold.getAttribute("folded")).booleanValue();
            } else {
                folded = false;
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Load Block Trades expandable panel folding settings from XML");
        }
    }

    public boolean isLegacy() {
        if (version == null)
            return true;
        else
            return false;
    }

    public XmlNode toXml() {
        final XmlNode xmlSettings = new XmlNode("settings");

        // A failure partway through leaves the children already added; the version attribute is
        // still set afterwards.
        try {
            xmlSettings.addChild(tableSettings.toXml());

            XmlNode notificationProperies = new XmlNode("notifications_properties");
            notificationProperies.addChild((properties.getPropertyKind()));
            xmlSettings.addChild(notificationProperies);

            final XmlNode foldingProperties = new XmlNode("expandable_pane");
            foldingProperties.setAttribute("folded", Boolean.toString(folded));
            xmlSettings.addChild(foldingProperties);
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Save Block Trades settings to XML");
        }

        // The root is tagged V1, while TableSettings.toXml tags the table child V2.
        xmlSettings.setAttribute("version", "V1");
        return xmlSettings;
    }

    static BlockTradesSettings loadDefault() {
        final ServiceLocator locator = ServiceLocator.getInstance();
        final XmlNode xmlResponse = locator.getCachedResponse("BT_default.xml");
        BlockTradesSettings result = new BlockTradesSettings();

        // With no cached response, the result keeps its constructor defaults.
        if (xmlResponse != null) {
            result.loadFromXml(xmlResponse);
        }
        return result;
    }

    static void saveDefault(BlockTradesSettings settings) {
        final XmlNode xmlSettings = settings.toXml();
        final ServiceLocator locator = ServiceLocator.getInstance();

        locator.sendCachedRequest("BT_default.xml", xmlSettings);
    }

    /**
     * The property builds or reuses its component; the panel casts the flag components to
     * CVSCheckBox.
     */
    public JComponent getPropertyComponent(String id) {
        final Property property = properties.getProperty(id);
        return property.getOrCreateComponent();
    }

    public void setPropertyFlag(String id, boolean value) {
        final Property property = properties.getProperty(id);
        property.setValue(Boolean.valueOf(value));
    }

    public boolean isEnableNotifications() {
        return ((Boolean) properties.getProperty("enableNotificationsBT").getValue()).booleanValue();
    }

    public boolean isEnableAudio() {
        return ((Boolean) properties.getProperty("enableAudioBT").getValue()).booleanValue();
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public FontSettings getTablePeer() {
        return tableSettings.getPeer();
    }
}
