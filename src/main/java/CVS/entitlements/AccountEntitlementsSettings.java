package CVS.entitlements;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * Display settings of the Account Entitlements panel: the table settings (columns, row colors,
 * ON/OFF colors) plus the font size, bold (locked) columns flag and row insets.
 */
public class AccountEntitlementsSettings {

    /**
     * Cache key of the default settings; EntitlementsPane.initSize edits the same file.
     */
    private static final String DEFAULTS_FILE = "AE_default.xml"; //NO18N

    private TableSettings columns;
    private PropertyGroup group;
    private PropertyContainer properties;

    public AccountEntitlementsSettings() {
        columns = new TableSettings();
        group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        visitor.visit(factory.intProperty("Columns Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36)); //NO18N
        visitor.visit(factory.boolProperty("Columns Locked", false)); //NO18N
        // Row Insets is limited to 0..15; getRowInsetsValue doubles it.
        visitor.visit(factory.intProperty("Row Insets", 0, 0, 15)); //NO18N
        properties = group.getModel();
    }

    /**
     * The table settings: column layout and the colors of rows and values.
     */
    public TableSettings getColumns() {
        return columns;
    }

    public PropertyContainer getProperties() {
        return properties;
    }

    public int getColumnsSize() {
        Object value = getValue("Columns Size");
        if (value instanceof Integer && ((Integer) value).intValue() > 0) {
            return ((Integer) value).intValue();
        }
        return 12;
    }

    public void setColumnsSize(int size) {
        setValue("Columns Size", Integer.valueOf(size));
    }

    public boolean isColumnsLocked() {
        Object value = getValue("Columns Locked");
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    public void setColumnsLocked(boolean locked) {
        setValue("Columns Locked", Boolean.valueOf(locked));
    }

    /**
     * Returns twice the Row Insets value, e.g. 3 gives 6.
     */
    public int getRowInsetsValue() {
        Object value = getValue("Row Insets");
        return value instanceof Integer ? 2 * ((Integer) value).intValue() : 0;
    }

    /**
     * Colors by the names the renderers use: Odd/Even Background, Odd/Even Foreground,
     * ON Color and OFF Color. An unknown name gives null.
     */
    public Color getColor(String name) {
        if ("Odd Background".equals(name)) { //NO18N
            return columns.getOddBackground();
        } else if ("Odd Foreground".equals(name)) { //NO18N
            return columns.getOddForeground();
        } else if ("Even Background".equals(name)) { //NO18N
            return columns.getEvenBackground();
        } else if ("Even Foreground".equals(name)) { //NO18N
            return columns.getEvenForeground();
        } else if ("ON Color".equals(name)) { //NO18N
            return columns.getPositiveValueColor();
        } else if ("OFF Color".equals(name)) { //NO18N
            return columns.getNegativeValueColor();
        }
        return null;
    }

    /**
     * Copies the theme colors into the table settings, with the same keys EntitlementsTheme.save uses.
     */
    public void applyTheme(EntitlementsTheme theme) {
        columns.setEvenBackground((Color) theme.getSetting("Even rows Background").getValue()); //NO18N
        columns.setEvenForeground((Color) theme.getSetting("Even rows Foreground").getValue()); //NO18N
        columns.setOddBackground((Color) theme.getSetting("Odd rows Background").getValue()); //NO18N
        columns.setOddForeground((Color) theme.getSetting("Odd rows Foreground").getValue()); //NO18N
        columns.setNegativeValueColor((Color) theme.getSetting("Entitlement OFF color").getValue()); //NO18N
        columns.setPositiveValueColor((Color) theme.getSetting("Entitlement ON color").getValue()); //NO18N
    }

    /**
     * Copies values into the existing objects; self and null are ignored.
     */
    public void copyFrom(AccountEntitlementsSettings other) {
        if (other == null || other == this) {
            return;
        }
        columns.copyFrom(other.columns);
        properties.copyFrom(other.properties);
    }

    /**
     * loadFromXml reads back the "table_settings" and "container" children written here.
     */
    public XmlNode saveToXml() {
        XmlNode root = new XmlNode("account_entitlements"); //NO18N
        root.addChild(columns.toXml());
        root.addChild(properties.getPropertyKind());
        return root;
    }

    /**
     * A missing child leaves the current values as they are.
     */
    public void loadFromXml(XmlNode root) {
        try {
            XmlNode node = root.getChild("table_settings"); //NO18N
            if (node != null) {
                columns.loadFromXml(node);
            }
            node = root.getChild("container"); //NO18N
            if (node != null) {
                properties.setPropertyKind(node);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AE - load settings from xml");
        }
    }

    public void release() {
        columns.release();
        group.release();
    }

    /**
     * The stored defaults, or the built-in ones when nothing is cached.
     */
    public static AccountEntitlementsSettings loadDefaults() {
        AccountEntitlementsSettings settings = new AccountEntitlementsSettings();
        XmlNode xml = ServiceLocator.getInstance().getCachedResponse(DEFAULTS_FILE);
        if (xml != null) {
            settings.loadFromXml(xml);
        }
        return settings;
    }

    public static void saveDefaults(AccountEntitlementsSettings settings) {
        ServiceLocator.getInstance().sendCachedRequest(DEFAULTS_FILE, settings.saveToXml());
    }

    private Object getValue(String name) {
        Property property = properties.getProperty(name);
        return property == null ? null : property.getValue();
    }

    private void setValue(String name, Object value) {
        Property property = properties.getProperty(name);
        if (property != null && !value.equals(property.getValue())) {
            property.setValue(value);
        }
    }
}
