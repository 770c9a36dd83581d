/*
 * Holds the trades recap data options in a property container: how titles and trades are labelled,
 * whether strategy legs show leg or differential prices, the average price precision and the
 * account override flag. The constructor seeds these through the group's change listener, and the
 * getters read them back from the group's model by the same string keys. The string getters fall
 * back to defaults when a property or its value is missing. writeTo and readFrom move the values
 * through an XML "data" node, and copyFrom syncs one instance from another.
 */
package CVS.q.H.look;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.accountsummary.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import javax.swing.JComponent;

// Maintains the data options of the trades recap view
public class DataSettings extends LifecycleObject {
    /**
     * Account settings built over the same container as the options; they are released, saved and
     * copied together with them.
     */
    private final AccountSettings cache;
    private PropertyContainer store;
    private PropertyGroup settingsSource = new PropertyGroup();
    private PropertyVisitor settingsData;

    public DataSettings() {
        // store and settingsData are both taken from the one group before cache or initDefaults
        // use them.
        this.store = settingsSource.getModel();
        this.settingsData = settingsSource.getChangeListener();
        cache = new AccountSettings(store);
        initDefaults();
    }

    @Override
    public void release() {
        // A second release returns here, so the cache and group are released only once.
        if (isReleased2()) return;
        cache.release();
        if (settingsSource != null) {
            settingsSource.release();
        }
        settingsSource = null;
        settingsData = null;
        store = null;
        super.release();
    }

    private void initDefaults() {
        try {
            PropertyFactory factory = PropertyFactory.getInstance();
            settingsData.visit(factory.stringProperty(
                    "Title as", "Quoted Instrument"));
            settingsData.visit(factory.stringProperty(
                    "Trades as", "Trading Month"));
            settingsData.visit(factory.stringProperty(
                    "Strategy legs per", "Leg price"));
            settingsData.visit(factory.intProperty(
                    "Average price precision", 4, 0, 10));
            settingsData.visit(AccountSettings.getOverrideSetting());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DataSettings - init() - ");
        }
    }

    void writeTo(XmlNode root) {
        XmlNode dataNode = new XmlNode("data");
        // The container goes in first and the account list second, inside one data node that is
        // then added to root.
        dataNode.addChild(store.getPropertyKind());
        cache.saveAccounts(dataNode);
        root.addChild(dataNode);
    }

    // Reads settings from a data node
    void readFrom(XmlNode root) {
        // Missing or empty input leaves the current values untouched; only the container child is
        // read back here, not the saved accounts.
        if (root == null || root.getChildCount() <= 0)
            return;
        XmlNode dataNode = root.getChild("data");
        if (dataNode == null)
            return;

        XmlNode cp = dataNode.getChild("container");
        store.setPropertyKind(cp);
    }

    public String getTitleAs() {
        Property property = store.getProperty("Title as");
        return property == null || property.getValue() == null
                ? "Quoted Instrument" : (String) property.getValue();
    }

    void setTitleAs(String value) {
        // Only "Contract" and "Quoted Instrument" are accepted; null or any other value leaves the
        // property as it was.
        if (value == null) return;
        Property property = store.getProperty("Title as");
        if (property != null) {
            if ("Contract".equals(value)) {
                property.setValue("Contract");
            } else if ("Quoted Instrument".equals(value)) {
                property.setValue("Quoted Instrument");
            }
        }
    }

    public String getTradesAs() {
        Property property = store.getProperty("Trades as");
        return property == null || property.getValue() == null
                ? "Trading Month" : (String) property.getValue();
    }

    void setTradesAs(String value) {
        // Accepts the three trade labels; for example "Trading Month" is stored, while an unknown
        // string changes nothing.
        if (value == null) return;
        Property property = store.getProperty("Trades as");
        if (property != null) {
            if ("Contract".equals(value)) {
                property.setValue("Contract");
            } else if ("Quoted Instrument".equals(value)) {
                property.setValue("Quoted Instrument");
            } else if ("Trading Month".equals(value)) {
                property.setValue("Trading Month");
            }
        }
    }

    public boolean isLegPriceMode() {
        Property property = store.getProperty("Strategy legs per");
        // True unless the property exists and holds "Differential price"; a missing property or
        // value, or "Leg price", gives true.
        return !(property != null && ("Differential price".equals(property.getValue())));
    }

    void setLegPriceMode(boolean value) {
        // A missing property makes this a no-op.
        Property property = store.getProperty("Strategy legs per");
        if (property != null) {
            if (value) {
                property.setValue("Leg price");
            } else {
                property.setValue("Differential price");
            }
        }
    }

    // Brings this node in sync with the central settings object
    public void copyFrom(DataSettings source) {
        // Null and self are ignored; errors from either copy are reported rather than thrown.
        if (source == null || source == this)
            return;
        try {
            this.settingsSource.getModel().copyFrom(source.settingsSource.getModel());
            cache.copyFrom(source.cache);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DataSettings - update() - ");
        }
    }

    public JComponent getOptionComponent(String key) {
        // Returns null when no property has this key.
        Property property = store.getProperty(key);
        JComponent component = null;
        if (property != null) {
            component = property.getOrCreateComponent();
        }
        return component;
    }

    public int getAveragePricePrecision() {
        // Unlike the string getters there is no fallback here; the value comes from the integer
        // property seeded in initDefaults.
        return (Integer) store.getProperty("Average price precision").getValue();
    }

    public AccountSettings getCache() {
        return cache;
    }
}
