/*
 * Holds one ticket's preferences as a PropertyContainer with four default properties, alongside a
 * GridSettings object for grid state, and moves both to and from XML through ServiceLocator.
 * loadSettings and saveSettings use a named cached entry whose "settings" root holds the
 * preferences child tagged with id "Preferences" plus the grid data. loadDefaultSettings and
 * saveDefaultSettings use the path given at construction, with preferences under a
 * "ticketSettings" child. Typed getters and setters store the leg type and leg count as codes.
 * Failures in any load or save are reported, not thrown.
 */
package CVS.orderentry5;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.grid.GridSettings;
import CVS.xml.XmlNode;

class OrderSettings extends LifecycleObject {

    public OrderSettings(String name, String path) {
        this.name = name;
        this.path = path;
        settings = createDefaultSettings();
        persistence = new GridSettings();
    }

    @Override
    public void release() {
        // Returns early once released, so the grid settings are released only once.
        if (isReleased2())
            return;

        persistence.release();
        name = null;
        path = null;
        super.release();
    }

    /**
     * Only spaces are replaced with underscores, so "my ticket" gives "my_ticket_default.xml".
     */
    public static String defaultFileName(String name) {
        return name.replace(' ', '_') + "_default.xml";
    }

    public static String externalFileName(String name) {
        return name.replace(' ', '_') + "_external.xml";
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String title) {
        label = title;
    }

    /**
     * Every child whose id is "Preferences" is applied to the settings, in document order. The
     * whole node, not a grid child, then goes to GridSettings.load. A missing cache entry leaves
     * both untouched.
     */
    public void loadSettings(String fileName) {
        try {
            var node = ServiceLocator.getInstance().getCachedResponse(fileName);
            if (node == null)
                return;

            var vector = node.getChildren();

            for (int i = 0; i < vector.size(); i++) {
                var child = (XmlNode) vector.elementAt(i);
                var id = child.getAttribute("id");
                if (id != null && id.equals("Preferences")) {
                    settings.setPropertyKind(child);
                }
            }

            persistence.load(node);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "load settings");
        }
    }

    /**
     * The preferences node is tagged with id "Preferences" before GridSettings adds its part,
     * which is what loadSettings looks for.
     */
    public void saveSettings(String fileName) {
        try {
            var node = new XmlNode("settings");

            var ticketNode = settings.getPropertyKind();
            ticketNode.setAttribute("id", "Preferences");
            node.addChild(ticketNode);

            persistence.save(node);

            var locator = ServiceLocator.getInstance();
            locator.sendCachedRequest(fileName, node);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "save settings");
        }
    }

    public String getPath() {
        return path;
    }

    public void loadDefaultSettings() {
        try {
            var node = ServiceLocator.getInstance().getCachedResponse(path);
            if (node == null) return;

            // Each child of "ticketSettings" is applied to the settings. Without that child, only
            // the grid settings are loaded.
            var settingsNode = node.getChild("ticketSettings");

            if (settingsNode != null) {
                var vector = settingsNode.getChildren();
                for (int i = 0; i < vector.size(); i++) {
                    var child = (XmlNode) vector.elementAt(i);

                    if (child != null)
                        settings.setPropertyKind(child);
                }

            }

            persistence.load(node);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "load default settings");
        }
    }

    /**
     * Writes preferences under "ticketSettings" and the grid's property container under
     * "gridSettings", inside a "propertiesNode" root saved at the construction path.
     */
    public void saveDefaultSettings() {
        try {
            var xml = new XmlNode("propertiesNode");

            var settingsNode = new XmlNode("ticketSettings");
            settingsNode.addChild(settings.getPropertyKind());
            xml.addChild(settingsNode);

            // save GridSettings
            var gridNode = new XmlNode("gridSettings");
            gridNode.addChild(getPersistence().getSettings().getPropertyKind());
            xml.addChild(gridNode);

            var service = ServiceLocator.getInstance();
            service.saveFile(path, true, xml);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "save default settings");
        }
    }

    @Override
    public Object clone() {
        var clone = new OrderSettings(name, path);
        clone.copyFrom(this);
        return clone;
    }

    public void copyFrom(OrderSettings other) {
        settings.copyFrom(other.getSettings());
        persistence.copyFrom(other.getPersistence());
    }

    /**
     * Defaults are: templates hidden, futures leg type, side-by-side leg count, and account
     * override off.
     */
    private PropertyContainer createDefaultSettings() {
        var factory = PropertyFactory.getInstance();

        var models = new PropertyGroup();
        var visitor = models.getChangeListener();

        visitor.visit(factory.boolProperty(KEY_TEMPLATES, false));
        visitor.visit(factory.stringProperty(KEY_SPREAD_TYPE, LegType.FUTURES.getCode()));
        visitor.visit(factory.stringProperty(KEY_LEGS_NUMBER, LegCount.SIDEBYSIDE.getCode()));
        visitor.visit(factory.boolProperty(KEY_OVERRIDE, false));

        return models.getModel();
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    /**
     * Maps the stored code back through LegType.fromCode. setLegsType stores type.getCode(), so
     * values round-trip through codes.
     */
    public LegType getLegsType() {
        return LegType.fromCode(settings.getProperty(KEY_SPREAD_TYPE).getValue().toString());
    }

    public LegCount getLegsNumber() {
        return LegCount.fromCode(settings.getProperty(KEY_LEGS_NUMBER).getValue().toString());
    }

    public void setLegsType(LegType type) {
        settings.getProperty(KEY_SPREAD_TYPE).setValue(type.getCode());
    }

    public void setLegsNumber(LegCount number) {
        settings.getProperty(KEY_LEGS_NUMBER).setValue(number.getCode());
    }

    /**
     * The override property is created with a Boolean value in createDefaultSettings, and the
     * unboxing here relies on it staying a Boolean.
     */
    public boolean isOverrideAccount() {
        return (Boolean) settings.getProperty(KEY_OVERRIDE).getValue();
    }

    public GridSettings getPersistence() {
        return persistence;
    }

    /**
     * The two leg keys and the templates key are public. The override key is private and read only
     * through isOverrideAccount.
     */
    public static final String KEY_LEGS_NUMBER = "legs_number";
    public static final String KEY_SPREAD_TYPE = "legs_type";
    public static final String KEY_TEMPLATES = "show templates";
    private static final String KEY_OVERRIDE = "override account";

    private PropertyContainer settings;

    private GridSettings persistence;

    private String name;

    private String label;

    private String path;

}
