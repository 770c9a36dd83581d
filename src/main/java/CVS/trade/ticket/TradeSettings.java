/*
 * Holds one trade ticket's settings: order side, submit action, shortcut keys, buy and sell
 * background colours kept as properties in a PropertyGroup, and four further flags and modes. The
 * constructor sets their defaults, some of which depend on ThemeRules. toXml writes them as
 * attributes and children of a "settings" node, and fromXml restores them, keeping the current
 * value wherever an attribute is absent. copyFrom copies every field into this instance, clone
 * builds a fresh default instance and copies into it, and release frees the key list and property
 * group once.
 */
package CVS.trade.ticket;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.codec.OrderEnumCodec;
import CVS.order.Side;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.theme.ThemeRules;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

class TradeSettings extends LifecycleObject {

    /**
     * Default values of the two colour properties. The getters fall back to white, not to these
     * values, when a property cannot be read.
     */
    private static final Color BUY_BACKGROUND = new Color(207, 223, 250);
    private static final Color SELL_BACKGROUND = new Color(250, 230, 230);
    private static final LayoutStyle DEFAULT_COLUMN_LAYOUT = LayoutStyle.DEFAULT;

    private Side orderSide;
    private OrderSubmitAction action;
    /**
     * Holds ShortcutKey entries. addKey keeps them free of duplicates, and add, remove and copy
     * lock on the list itself.
     */
    private ObjectList keys;
    private PropertyGroup store; //store for the background color properties

    private boolean overrideDefaultAccount;
    private boolean showPriceSelector;
    private LayoutStyle columnLayout;
    private SubmitRepeatMode repeatSubmits;

    public TradeSettings() {

        this.orderSide = Side.BUY;
        this.action = OrderSubmitAction.PREVIEW_ORDER;

        this.keys = new ObjectList(1);

        this.store = new PropertyGroup();

        PropertyFactory pf = PropertyFactory.getInstance();
        // The defaults are registered under the same property names that the colour getters and
        // setters look up, so those names must match exactly.
        PropertyVisitor visitor = this.store.getChangeListener();

        visitor.visit(pf.colorProperty("Background color for Buy Mode", BUY_BACKGROUND));
        visitor.visit(pf.colorProperty("Background color for Sell Mode", SELL_BACKGROUND));

        this.overrideDefaultAccount = ThemeRules.isNotTrialMode();
        showPriceSelector = ThemeRules.isUpperMode();
        columnLayout = DEFAULT_COLUMN_LAYOUT;
        repeatSubmits = SubmitRepeatMode.PREVENT;
    }

    @Override
    public void release() {

        // Guarded so that a second release call does not free the store and keys again.
        if (this.isReleased2())
            return;

        this.store.release();
        this.keys.release();

        super.release();
    }

    public Side getOrderSide() {
        return orderSide;
    }

    public void setOrderSide(Side orderSide) {
        this.orderSide = orderSide;
    }

    public LayoutStyle getColumnLayout() {
        return columnLayout;
    }

    public void setColumnLayout(LayoutStyle columnLayout) {
        this.columnLayout = columnLayout;
    }

    public OrderSubmitAction getAction() {
        return action;
    }

    public void setAction(OrderSubmitAction action) {
        this.action = action;
    }

    public boolean hasKey(ShortcutKey key) {
        return this.keys.indexOf(key) >= 0;
    }

    public void addKey(ShortcutKey key) {

        synchronized (this.keys) {
            if (this.keys.indexOf(key) < 0)
                this.keys.add(key);
        }
    }

    public void removeKey(ShortcutKey key) {

        synchronized (this.keys) {
            this.keys.remove(key);
        }
    }

    public ObjectListView getKeys() {
        return this.keys.getView();
    }

    /**
     * Returns white when the store, its model or the property is missing, or when reading it
     * fails.
     */
    public Color getBuyBackground() {

        Color color = Color.WHITE;

        try {

            if (this.store != null) {
                PropertyContainer container = this.store.getModel();

                if (container != null) {

                    Property property = container.getProperty("Background color for Buy Mode");

                    if (property != null)

                        color = (Color) property.getValue();
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - Settings - get buy mode background color");
        }

        return color;
    }

    /**
     * Replaces the stored property with a new colour property of the same name. Nothing happens
     * when the store has no model.
     */
    public void setBuyBackground(Color color) {

        try {

            PropertyFactory pf = PropertyFactory.getInstance();

            if (this.store != null) {
                PropertyContainer container = this.store.getModel();

                if (container != null)

                    container.setProperty("Background color for Buy Mode", pf.colorProperty("Background color for Buy Mode", color));
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - Settings - set buy mode background color");
        }
    }

    public Color getSellBackground() {

        Color color = Color.WHITE;

        try {

            if (this.store != null) {
                PropertyContainer container = this.store.getModel();

                if (container != null) {

                    Property property = container.getProperty("Background color for Sell Mode");

                    if (property != null)

                        color = (Color) property.getValue();
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - Settings - get sell mode background color");
        }

        return color;
    }

    public void setSellBackground(Color color) {

        try {

            PropertyFactory pf = PropertyFactory.getInstance();

            if (this.store != null) {
                PropertyContainer container = this.store.getModel();

                if (container != null)

                    container.setProperty("Background color for Sell Mode", pf.colorProperty("Background color for Sell Mode", color));
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - Settings - set sell mode background color");
        }
    }

    public boolean isOverrideDefaultAccount() {
        return overrideDefaultAccount;
    }

    public void setOverrideDefaultAccount(boolean overrideDefaultAccount) {
        this.overrideDefaultAccount = overrideDefaultAccount;
    }

    public boolean isShowPriceSelector() {
        return showPriceSelector;
    }

    public void setShowPriceSelector(boolean showPriceSelector) {
        this.showPriceSelector = showPriceSelector;
    }

    public void copyFrom(TradeSettings another) {

        // Skipping self-copy matters, because clearing this.keys and then adding the same list's
        // contents would leave it empty.
        if (another == null || another == this)
            return;

        this.orderSide = another.orderSide;
        this.action = another.action;

        synchronized (this.keys) {
            this.keys.clear();
            this.keys.addAll(another.keys.getView());
        }

        // The properties are copied only when this instance has a model to copy into.
        PropertyContainer container = this.getContainer();

        if (container != null)
            container.copyFrom(another.getContainer());

        this.overrideDefaultAccount = another.overrideDefaultAccount;
        this.showPriceSelector = another.showPriceSelector;
        this.columnLayout = another.getColumnLayout();

        this.repeatSubmits = another.getRepeatSubmits();
    }

    @Override
    public Object clone() {

        // Builds a fresh instance with its own key list and property group and copies into it, so
        // the clone does not share this one's list or group.
        TradeSettings cloned = new TradeSettings();
        cloned.copyFrom(this);

        return cloned;
    }

    public XmlNode toXml() {

        XmlNode root = new XmlNode("settings");

        try {

            OrderEnumCodec codec = new OrderEnumCodec();
            // Written with formatOrderList and read back with parseOrderList, so the two must stay
            // paired.
            root.setAttribute("mode", codec.formatOrderList(orderSide));

            // The strings written here must match those read by actionFromString exactly,
            // including their spelling, or saved actions will not load.
            root.setAttribute("action", actionToString(action));

            XmlNode keysNode = new XmlNode("keys");

            // Each key is serialized by ShortcutKey.toXml under a "keys" child, which fromXml
            // reads back element by element.
            for (int i = 0; i < this.keys.size(); i++) {
                ShortcutKey key = (ShortcutKey) this.keys.get(i);
                keysNode.addChild(ShortcutKey.toXml(key));
            }

            root.addChild(keysNode);

            PropertyContainer container = this.store.getModel();
            if (container != null)
                root.addChild(container.getPropertyKind());

            // Booleans are stored as "true" or "false", and the layout and repeat modes as their
            // toString values, which fromXml compares against.
            root.setAttribute("override_def_acc_mode", Boolean.toString(overrideDefaultAccount));
            root.setAttribute("show_price_selector", Boolean.toString(showPriceSelector));
            root.setAttribute("column_layout", this.columnLayout.toString());
            root.setAttribute("repeat_submits", this.repeatSubmits.toString());


        } catch (Throwable e) {
            // When an error occurs, the node is returned holding only what was written before the
            // failure.
            ErrorReporter.report(e, getClass(), "Trade Ticket - save to XML");
        }

        return root;
    }

    /**
     * Initializes the Trade Settings object from the Xml node. In the case when element's attribute was not defined in
     * XML, will assume the default object's state as result.
     *
     * @param root element, which is assumed to contain Trade Ticket settings
     */
    public void fromXml(XmlNode root) {

        // A null node leaves every field unchanged.
        if (root == null)
            return;

        try {

            OrderEnumCodec codec = new OrderEnumCodec();

            //Restoring Order Side
            String temp = root.getAttribute("mode");

            // Absent attributes keep the current value, which after construction is the default.
            if (temp != null)
                this.orderSide = codec.parseOrderList(temp);

            //Restoring the submit action. Possible values: enter_immidiately, preview_order or use_properties.

            temp = root.getAttribute("action");

            if (temp != null) {

                OrderSubmitAction a = actionFromString(temp);
                // An unrecognised action string makes actionFromString return null, so the current
                // action is kept.
                if (a != null)
                    action = a;
            }

            // Unlike the attributes, the keys are cleared even when the node has no "keys" child,
            // which leaves an empty key list.
            this.keys.clear();

            XmlNode keysNode = root.getChild("keys");

            if (keysNode != null) {

                if (keysNode.getChildCount() > 0) {

                    for (XmlNode childNode : (Vector<XmlNode>) keysNode.getChildren()) {

                        ShortcutKey key = ShortcutKey.fromXml(childNode);
                        this.keys.add(key);
                    }
                }
            }

            XmlNode propertiesNode = root.getChild("properties");
            if (propertiesNode == null) {

                propertiesNode = root.getChild("container"); //old node name is container, new is properties

                if (propertiesNode != null) {

                    PropertyContainer container = this.store.getModel();
                    if (container != null)
                        container.setPropertyKind(propertiesNode);
                }
            }

            //Restoring the state of the Override Default Account checkbox.
            String str = root.getAttribute("override_def_acc_mode");

            if (str != null)
                this.overrideDefaultAccount = Boolean.parseBoolean(str);

            str = root.getAttribute("show_price_selector");

            if (str != null)
                this.showPriceSelector = Boolean.parseBoolean(str);

            str = root.getAttribute("column_layout");

            // Any value other than the default layout's string maps to TWO_COLUMNS. For example,
            // an empty attribute gives TWO_COLUMNS.
            if (str != null)
                this.columnLayout = str.equals(DEFAULT_COLUMN_LAYOUT.toString()) ? LayoutStyle.DEFAULT : LayoutStyle.TWO_COLUMNS;

            str = root.getAttribute("repeat_submits");

            // Only the exact ALLOW string enables repeats; every other value gives PREVENT.
            if (str != null)
                this.repeatSubmits = str.equals(SubmitRepeatMode.ALLOW.toString()) ? SubmitRepeatMode.ALLOW : SubmitRepeatMode.PREVENT;

            // This runs after everything else, so with the extended feature on, the saved action
            // is always overridden with PREVIEW_ORDER.
            if (FeatureGate.isExtendedFeatureOn())
                this.action = OrderSubmitAction.PREVIEW_ORDER;

        } catch (Throwable e) {
            // A failure part-way leaves the fields read before it restored and the later ones
            // unchanged.
            ErrorReporter.report(e, getClass(), "Trade Ticket - load from XML");
        }
    }

    /**
     * Returns null for any constant not listed in the switch.
     */
    private String actionToString(OrderSubmitAction action) {

        switch (action) {

            case PREVIEW_ORDER:
                return "preview_order";

            case ENTER_IMMEDIATELY:
                return "enter_immidiately";

            case USE_OE_PROPERTIES:
                return "use_properties";
        }

        return null;
    }

    /**
     * Inverse of actionToString. It returns null for unknown text so that fromXml can keep the
     * current action.
     */
    private OrderSubmitAction actionFromString(String str) {

        if (str.equals("enter_immidiately"))
            return OrderSubmitAction.ENTER_IMMEDIATELY;

        if (str.equals("preview_order"))
            return OrderSubmitAction.PREVIEW_ORDER;

        if (str.equals("use_properties"))
            return OrderSubmitAction.USE_OE_PROPERTIES;

        return null;
    }

    private PropertyContainer getContainer() {

        // Null-safe access to the property model, used by copyFrom on both instances.
        return this.store == null ? null : this.store.getModel();
    }

    public SubmitRepeatMode getRepeatSubmits() {
        return repeatSubmits;
    }

    public void setRepeatSubmits(SubmitRepeatMode repeatSubmits) {
        this.repeatSubmits = repeatSubmits;
    }

}
