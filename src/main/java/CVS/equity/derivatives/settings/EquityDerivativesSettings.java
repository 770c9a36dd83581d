/*
 * Groups the equity-derivatives settings parts (order entry, contract settings, filter settings,
 * look settings and a property container) behind one lifecycle object. Defaults travel as XML:
 * loadDefaults fetches a cached node under a fixed name and passes it to loadFromXml, which hands
 * that node to each part only when its version attribute is "v0", while toXml writes a "settings"
 * node stamped "v0" with one child per part. Filter lookups, map loads and cache clearing go to
 * the filter settings part. Copies made through clone or copyFrom carry over the property
 * container, look settings and order-entry settings.
 */
package CVS.equity.derivatives.settings;

import CVS.LifecycleObject;
import CVS.q.j.price.ValueSet;
import CVS.util.ErrorReporter;

import java.util.Map;

public class EquityDerivativesSettings extends LifecycleObject
{
    private CVS.q.j.orderentry.OrderEntrySettings orderEntry;
    private CVS.equity.derivatives.settings.ContractSettings lookSettings;
    private CVS.equity.derivatives.settings.FilterSettings colorSettings;
    private final CVS.equity.derivatives.settings.LookSettings propertyStore;
    private CVS.properties.PropertyContainer settingsStore;

    public EquityDerivativesSettings()
    {
        settingsStore = createStore();
        orderEntry = new CVS.q.j.orderentry.OrderEntrySettings();
        lookSettings = new CVS.equity.derivatives.settings.ContractSettings();
        colorSettings = new CVS.equity.derivatives.settings.FilterSettings();
        propertyStore = new CVS.equity.derivatives.settings.LookSettings();
    }

    @Override

    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        // Only the order-entry and look-settings parts are released here; the contract and filter
        // parts receive no release call.
        orderEntry.release();
        settingsStore = null;
        propertyStore.release();
        super.release();
    }

    private CVS.properties.PropertyContainer createStore()
    {
        return ((new CVS.properties.PropertyGroup()).getModel());
    }

    public CVS.q.j.orderentry.OrderEntrySettings getOrderEntry()
    {
        return orderEntry;
    }

    public CVS.equity.derivatives.settings.ContractSettings getLookSettings()
    {
        return lookSettings;
    }

    public CVS.equity.derivatives.settings.LookSettings getPropertyStore()
    {
        return propertyStore;
    }

    public void loadDefaults()
    {
        // The cached response may be absent, and a null node leaves every part at its current
        // values.
        CVS.xml.XmlNode node = CVS.quotes.ServiceLocator.getInstance().getCachedResponse("Equity_Derivatives_default.xml");
        if (node != null)
        {
            loadFromXml(node);
        }
    }

    public void saveDefaults()
    {
        // Stores the current state under the same name that loadDefaults reads.
        CVS.quotes.ServiceLocator.getInstance().sendCachedRequest("Equity_Derivatives_default.xml", toXml());
    }

    public void loadFromXml(CVS.xml.XmlNode node)
    {
        try
        {
            if (node == null)
            {
                return;
            }

            // Any value other than exactly "v0" skips all four loads without a report; for example
            // "V0" or "v1" loads nothing.
            String version = node.getAttribute("version");
            if (isVersionSupported(version))
            {
                // Each part is handed the root settings node rather than its own child element.
                lookSettings.loadFromXml(node);
                colorSettings.loadFromXml(node);
                propertyStore.loadFromXml(node);
                orderEntry.fromXml(node);
            }
        }
        catch (Throwable error)
        {
            // Any Throwable, Errors included, is reported instead of thrown, so a part that fails
            // leaves the earlier parts loaded and the later ones untouched.
            ErrorReporter.report(error, this.getClass(), "Settings.loadFromXML() - ");
        }
    }

    public CVS.xml.XmlNode toXml()
    {
        CVS.xml.XmlNode node = new CVS.xml.XmlNode("settings");
        // This stamp must match isVersionSupported, or loadFromXml ignores the node this method
        // writes.
        node.setAttribute("version", "v0");
        node.addChild(lookSettings.toXml());
        node.addChild(colorSettings.toXml());
        node.addChild(propertyStore.toXml());
        node.addChild(orderEntry.toXml());
        return node;
    }

    public void applyPropertyStore(LookSettings store)
    {
        propertyStore.copyFrom(store);
    }

    private boolean isVersionSupported(String version)
    {
        return "v0".equals(version);
    }

    public void loadMap(Map map)
    {
        colorSettings.loadFromMap(map);
    }

    public ValueSet lookupFilter(String name, ValueSet filter)
    {
        return colorSettings.reconstructUserFilter(name, filter);
    }

    public void resetCache()
    {
        colorSettings.clear();
    }

    protected EquityDerivativesSettings copySettings()
    {
        // The constructor builds fresh parts, and copyFrom then overwrites three of them from this
        // instance.
        EquityDerivativesSettings copy = new EquityDerivativesSettings();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(EquityDerivativesSettings source)
    {
        // The contract and filter settings are not copied, so a copy keeps the freshly constructed
        // ones.
        settingsStore.copyFrom(source.settingsStore);
        propertyStore.copyFrom(source.propertyStore);
        orderEntry.copyFrom(source.orderEntry);
    }

    @Override

    protected Object clone()
    {
        // Returns a settings copy without calling super.clone, so the class does not need to
        // implement Cloneable.
        return copySettings();
    }
}
