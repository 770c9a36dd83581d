/*
 * Holds order entry display settings. These are a mode, the color and tooltip settings handed to
 * new rows, and a property container with two boolean flags. The container can be copied, cloned,
 * and written to or read from XML. A flag setter writes only when the value differs, then notifies
 * the registered SettingsListeners.
 */
package CVS.q.j.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.orderentry3.ColorSettings;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class OrderEntrySettings extends LifecycleObject
{
    private EntryMode mode;
    private ColorSettings quoteSettings;
    private TooltipSettings displayRules;
    private ObjectList listeners;
    private PropertyContainer oeProperties;

    public OrderEntrySettings()
    {
        super();
        mode = EntryMode.DEFAULT;
        quoteSettings = new ColorSettings();
        displayRules = new TooltipSettings();
        listeners = new ObjectList(1);
        // If building fails, createProperties reports the error and returns null, and oeProperties
        // stays null.
        oeProperties = createProperties();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        listeners.release();
        oeProperties = null;
        super.release();
    }

    private PropertyContainer createProperties()
    {
        try {
            PropertyGroup group = new PropertyGroup();

            PropertyVisitor visitor = group.getChangeListener();

            PropertyFactory f = PropertyFactory.getInstance();
            // Both flags start false.
            visitor.visit(f.boolProperty("display_buy_sell_buttons", false));
            visitor.visit(f.boolProperty("show_prices_selector", false));

            // The properties are registered through the group's change listener, and the group's
            // model is what gets stored.
            return group.getModel();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Equity Derivatives - Create initial OE properties");
            return null;
        }
    }

    public PropertyContainer getProperties() {
        return oeProperties;
    }

    public void copyFrom(OrderEntrySettings source) {
        try {
            // Only the property container is copied. Mode, color and tooltip settings keep their
            // own values.
            oeProperties.copyFrom(source.getProperties());
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - update order entry settings");
        }
    }

    @Override
    protected Object clone() {
        OrderEntrySettings copy = new OrderEntrySettings();
        copy.copyFrom(this);
        return copy;
    }

    // === XML Support === //

    private static final String XML_NAME             = "oe_settings";

    public XmlNode toXml()
    {
        // Produces an oe_settings element whose single child is the container's kind node.
        XmlNode result = new XmlNode(XML_NAME);
        result.addChild(oeProperties.getPropertyKind());
        return result;
    }

    public void fromXml(XmlNode node)
    {
        // Looks for an oe_settings child of the given node, so the caller passes the parent, not
        // the element that toXml returned.
        XmlNode oeNode = node.getChild(XML_NAME);
        if (oeNode == null)
            return;
        try {
            // Only the first child is read.
            XmlNode kind = (XmlNode) oeNode.getChildren().firstElement();
            if (kind != null)
                oeProperties.setPropertyKind(kind);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Equity Derivatives - OE Settings - Load from XML");
        }
    }

    // === Getters === //

    public EntryMode getMode() {
        return mode;
    }

    public ColorSettings getQuoteSettings() {
        return quoteSettings;
    }

    public TooltipSettings getDisplayRules() {
        return displayRules;
    }

    public void addListener(SettingsListener l) { listeners.add(l); }
    public void removeListener(SettingsListener l) { listeners.removeIdentity(l); }

    private void notifyListeners()
    {
        try {
            // A listener that throws ends the loop, so the listeners after it miss this change.
            for (int i = 0; i < listeners.size(); i ++) {
                SettingsListener l = (SettingsListener) listeners.get(i);
                l.onSettingsChanged();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - order entry settings - notify listeners - settings updated");
        }
    }

    // === Settings Entries === //

    public boolean isDisplayBuySellButtons() {
        return (Boolean)oeProperties.getProperty("display_buy_sell_buttons").getValue();
    }

    public void setDisplayBuySellButtons(boolean value) {
        // An equal value writes nothing and notifies no one.
        if (isDisplayBuySellButtons() == value)
            return;
        oeProperties.getProperty("display_buy_sell_buttons").setValue(Boolean.valueOf(value));
        notifyListeners();
    }

    public boolean isShowPricesSelector() {
        return (Boolean)oeProperties.getProperty("show_prices_selector").getValue();
    }

    public void setShowPricesSelector(boolean value) {
        if (isShowPricesSelector() == value)
            return;
        oeProperties.getProperty("show_prices_selector").setValue(Boolean.valueOf(value));
        notifyListeners();
    }
}
