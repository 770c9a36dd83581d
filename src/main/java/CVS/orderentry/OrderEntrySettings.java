/*
 * Keeps a single shared set of order-entry preferences as string-keyed properties and answers
 * typed questions about them, such as the order quantity, the notification style and which account
 * an order should use. Construction registers every property with its default, then overlays
 * values saved in oe_global_settings.xml, then forces off the properties that provisioning or
 * product checks rule out. It also attaches a change listener to the container and starts a
 * repeating one-second task that refresh() marks pending. showDialog lets the user edit the
 * properties through an OrderEntryProperties window, and saveSettings writes the same XML layout
 * that loadSettings reads. Registered SimpleListeners are called one by one from notifyListeners.
 */
package CVS.orderentry;

import CVS.GuiStatus;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ServerTime;
import CVS.quotes.LoadKey;
import CVS.theme.LayoutVersion;
import CVS.theme.ProductDefaults;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.M.pages.SortOrder2;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.q.u.orderentry.OverrideAccountsStruct;
import CVS.order.entry.ExchangeRouter;
import CVS.orderentry.notifications.CrossWarningAccountItem;
import CVS.orderentry.notifications.OrderEntryProperties;
import CVS.orderentry.notifications.NotificationsFromOtherUsersSettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.clearing.firms.ClearingFirms;
import CVS.clearing.firms.GiveUpManager;
import CVS.favoriteaccounts.FavoriteAccountsManager;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.QuantityScaling;
import CVS.order.OrderType;
import CVS.order.LotMatchingMethod;
import CVS.order.ValuationMethod;
import CVS.order.TradeType;
import CVS.order.Side;
import CVS.order.ActionType;
import CVS.order.FeedSource;
import CVS.order.StopTrigger;
import CVS.order.EventType;
import CVS.order.TradingMode;
import CVS.r.order.OrderRequest;
import CVS.r.order.AccountSettings;
import app.pricing.book.ConsumedPriceType;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.TimerRegistry;
import CVS.properties.PropertyAttributes;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyFactory;
import CVS.properties.StringConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

/**
 * Order Entry settings editor
 *
 */
public class OrderEntrySettings {

    /**
     * Account numbers read from the defaultPaperAcc and defaultLiveAcc attributes of the saved
     * XML. getAccountNumber returns them, showDialog hands them to the dialog, and saveSettings
     * writes them back.
     */
    String defaultPaperAccount;
    String defaultLiveAccount;

    /**
     * Holds CrossWarningAccountItem entries. loadSettings fills it from the cross_warning_accounts
     * node, and setCrossWarningAccounts replaces the whole content.
     */
    private ObjectList crossWarningAccounts;

    /**
     * The field is volatile so that the unsynchronized first check in getInstance cannot see a
     * reference to a half-built object on another thread.
     */
    private static volatile OrderEntrySettings instance;

    /**
     * The model owned by settingsProvider. Every lookup by key in this class goes through it, and
     * loadSettings overwrites its values in bulk through setPropertyKind.
     */
    PropertyContainer settings;
    private PropertyGroup settingsProvider = new PropertyGroup();
    PropertyGroup settingsView;
    /**
     * The provider's change listener. initDefaultSettings passes each new property to visit, which
     * is how the property gets into settings.
     */
    private PropertyVisitor propertyList;
    /**
     * Each of the following option vectors supplies the allowed choices of one or more string
     * properties. Their text must match the literal strings that the accessor methods compare
     * against.
     */
    private Vector placeOrderOptions;
    private Vector confirmationOptions;
    private Vector popupOptions;
    private Vector othersPopupOptions;
    private Vector orderTypes;
    private Vector spreadFillOptions;
    private Vector sortingOptions;
    private Vector lastOrderTypes;
    private Vector bidAskOrderTypes;
    /**
     * Price-scale click routing loaded from the clicks_on_price_scale node. It answers the
     * quantity and order-type queries in getQuantityForOrder, getOrderTypeFor and getAdjustment.
     */
    ExchangeRouter priceScaleClicks;
    /**
     * Set only while showDialog runs. It is built from priceScaleClicks for the dialog and is
     * released and nulled afterwards.
     */
    ExchangeRouter priceScaleHandler;
    private Vector sessionOptions;
    boolean optionsLoaded;
    private QuantityPresets quantityPresets;
    private NotificationsFromOtherUsersSettings accountFilter;

    /**
     * loadSettings replaces a null parse result with an empty instance, so after construction this
     * field is not null.
     */
    OverrideAccountsStruct overrideAccounts;

    /**
     * SimpleListeners called in list order by notifyListeners; insertListener puts one at the
     * front.
     */
    private ObjectList listeners;
    /**
     * The dialog from the most recent showDialog call. It is destroyed before showDialog returns.
     */
    OrderEntryProperties orderPreview;

    /**
     * Attached to the dialog only for the duration of showAtComponent.
     */
    private LogSeverity orderEntryListener;
    /**
     * Added to settings in the constructor, after the defaults, the loaded values and the
     * provisioning overrides have all been applied.
     */
    private CachedFont multiAccountListener;
    /**
     * Run every 1000 ms by the "OE" timer group; refresh() only marks it pending.
     */
    private OrderLogFormatter refreshTask;

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building an instance.
     */
    public static OrderEntrySettings getInstance() {
        if (instance == null) {
            synchronized (OrderEntrySettings.class) {
                if (instance == null) {
                    instance = new OrderEntrySettings();
                }
            }
        }

        return instance;
    }

    /**
     * The order of these steps matters. settings and propertyList must exist before
     * initDefaultSettings registers properties into them. crossWarningAccounts must exist before
     * initDefaultSettings clears it. The defaults must be registered before loadSettings overlays
     * the saved values on them.
     */
    private OrderEntrySettings() {
        settings = settingsProvider.getModel();
        propertyList = settingsProvider.getChangeListener();
        refreshTask = new OrderLogFormatter(this);
        priceScaleClicks = new ExchangeRouter();
        overrideAccounts = new OverrideAccountsStruct();
        crossWarningAccounts = new ObjectList();
        quantityPresets = new QuantityPresets();
        initDefaultSettings();
        // The saved file and the provisioning overrides are applied only when an account is
        // active. Without one, the registered defaults stay in effect.
        if (FeatureGate.hasActiveAccount()) {
            loadSettings();
            // without the provisions for account groups the group properties are forced off
            try {
                // These checks run after loadSettings, so a saved true value cannot switch on a
                // property that provisioning rules out.
                Provisioning prov = Provisioning.getInstance();
                boolean hasAccGrpsProvisions = false;
                // Account-group support needs both features; if either is missing, the three group
                // properties below are set to false.
                if (prov.hasFeature(-9223372036854775744L) &&
                        prov.hasFeature(3458764513820540960L)) {
                    hasAccGrpsProvisions = true;
                }
                if (!hasAccGrpsProvisions &&
                        !hasAccGrpsProvisions) {

                    Property p = settings.getProperty("show acc groups");
                    if (p != null) p.setValue(Boolean.valueOf(false));

                    p = settings.getProperty("show acc group warning");
                    if (p != null) p.setValue(Boolean.valueOf(false));

                    p = settings.getProperty("Place Group Orders when in Group View");
                    if (p != null) p.setValue(Boolean.valueOf(false));

                }
                // A further feature is needed just for placing group orders, so this property can
                // be forced off even when group display is allowed.
                if (!prov.hasFeature(-9223372036854775776L)) {
                    Property p = settings.getProperty("Place Group Orders when in Group View");
                    if (p != null) p.setValue(Boolean.valueOf(false));
                }
                // show_risk_accounts needs the QOR product together with feature seven.
                // show_efp_accounts needs QOR together with feature ten or eleven. Missing either
                // condition forces the property to false.
                boolean hasQor = FeatureGate.hasProduct(FeedSource.QOR);

                boolean bF7 = FeatureGate.isDevOrEclipseFeatureSeven();
                boolean bF10orF11 = FeatureGate.isDevOrEclipseFeatureEleven() || FeatureGate.isDevOrEclipseFeatureTen();
                if (!hasQor || !bF7) {
                    Property p = settings.getProperty("show_risk_accounts");
                    if (p != null) p.setValue(Boolean.valueOf(false));
                }
                if (!hasQor || !bF10orF11) {
                    Property p = settings.getProperty("show_efp_accounts");
                    if (p != null) p.setValue(Boolean.valueOf(false));
                }
            } catch (Throwable e) {
                // The failure is reported and construction carries on, so the properties keep
                // whatever values were loaded.
                ErrorReporter.report(e, getClass(), "Exception overwriting group properties in case provisiong features are missing");
            }
        }

        // These calls only obtain the two singletons; their results are not kept here.
        ClearingFirms.getInstance();
        GiveUpManager.getInstance();

        // Builds the filter for notifications from other users and loads its own stored state.
        // isAccountFiltered queries it later.
        accountFilter = new NotificationsFromOtherUsersSettings();
        accountFilter.load();

        multiAccountListener = new CachedFont(this);
        settings.addChangeListener(multiAccountListener);
        // Both timing arguments are 1000 ms, so refreshTask first runs about a second after
        // construction and then every second after that.
        TimerRegistry.getInstance().getGroup("OE").attachRepeating(refreshTask, 1000L, 1000L);

        // Passing null as the old container makes logFatFingerChanges report the starting state
        // once, either enabled with its limit or disabled.
        logFatFingerChanges(null, settings);

        try{
	        FavoriteAccountsManager fam = FavoriteAccountsManager.getInstance();
	        // If this property were absent, getValue would return null and unboxing it would
	        // throw. The catch below reports that, and the favorite-accounts manager is left
	        // unchanged.
	        boolean felpEnabled = ((Boolean)getValue("Enable Favorite Accounts")).booleanValue();
	        fam.setLive(felpEnabled);
        } catch (Throwable t) {
        	ErrorReporter.report( t, getClass(), "exception for FavoriteAccountsManager.setEnabled() in CVSGlobalSettings constructor");
        }
    }

    /**
     * Registers every property with its default value. All registrations share one try block, so
     * an exception stops the remaining ones, is reported, and does not propagate to the
     * constructor.
     */
    private void initDefaultSettings() {
        orderEntryListener = new LogSeverity(this);
        listeners = new ObjectList();
        placeOrderOptions = new Vector();
        placeOrderOptions.addElement("Enter the order immediately");
        placeOrderOptions.addElement("Preview the order");
        // The third Place Order choice exists only when the beta feature is on. Without it, the
        // property can still only hold the first two strings.
        if (FeatureGate.isBetaFeatureOn()) placeOrderOptions.addElement("Show the Order Ticket");
        confirmationOptions = new Vector();
        confirmationOptions.addElement("Yes");
        confirmationOptions.addElement("No");
        confirmationOptions.addElement("Quantity");
        confirmationOptions.addElement("Price");
        popupOptions = new Vector();
        popupOptions.addElement("Pop up");
        popupOptions.addElement("Pop under");
        popupOptions.addElement("Pop under with preview");
        popupOptions.addElement("None");
        othersPopupOptions = new Vector();
        othersPopupOptions.addElement("* Same as Actions by me");
        othersPopupOptions.addElement("Pop up");
        othersPopupOptions.addElement("Pop under");
        othersPopupOptions.addElement("Pop under with preview");
        othersPopupOptions.addElement("None");
        orderTypes = new Vector();
        orderTypes.addElement("Market");
        orderTypes.addElement("Limit");
        orderTypes.addElement("STOP");
        orderTypes.addElement("STWL");
        // STL is offered as an order type only when the product defaults enable it. parseOrderType
        // still maps the string either way.
        if (ProductDefaults.isStlEnabled()) {
            orderTypes.addElement("STL");
        }
        lastOrderTypes = new Vector();
        lastOrderTypes.addElement("Market");
        lastOrderTypes.addElement("Limit");
        bidAskOrderTypes = new Vector();
        bidAskOrderTypes.addElement("Limit");
        bidAskOrderTypes.addElement("Market");
        sessionOptions = new Vector();
        sessionOptions.addElement("Pit-Traded");
        sessionOptions.addElement("Electronic");
        optionsLoaded = true;

        spreadFillOptions = new Vector();
        spreadFillOptions.addElement("Legs");
        spreadFillOptions.addElement("Differential");

        try {
            // Clears the cross-warning accounts before the properties are registered, and before
            // loadSettings adds the saved entries.
            crossWarningAccounts.clear();

            PropertyFactory pf = PropertyFactory.getInstance();

            Property p;
            Property placeOrder;
            // The assignment inside the call keeps a handle on the property, so the
            // extended-feature block below can lock it.
            propertyList.visit(placeOrder = pf.stringProperty("Place Order", "Preview the order", new StringConstraints(placeOrderOptions.elements(), "Preview the order")));
            propertyList.visit(pf.boolProperty("Show confirmation when canceling an order", true, false));
            propertyList.visit(p = pf.boolProperty("Show confirmation for Cancel/Replace", true, false));

            // With the extended feature on, the order is always previewed and Cancel/Replace
            // always asks for confirmation. Both properties are also disabled, so the dialog
            // cannot change them. loadSettings repeats the forced values after loading.
            if (FeatureGate.isExtendedFeatureOn()) {
                placeOrder.setValue("Preview the order");
                placeOrder.setDisabled(true);
                p.setValue(Boolean.TRUE);
                p.setDisabled(true);
            }

            // Product type 18 selects the alternative defaults used throughout this method. Here
            // the account-view preview setting defaults to "Blank" rather than "Account", and the
            // group-view setting defaults to "Blank" rather than "First".
            boolean gs = ProductConfig.getProductType() == 18;

            if (gs) {
                Vector tmp = new Vector();
                tmp.addElement("Blank");
                tmp.addElement("Account");
                // Every property receives its own Enumeration from elements(), so the same vector
                // can be reused for the live and paper variants.
                propertyList.visit(pf.stringProperty("LiveAccNrInOrderPreviewInAccountView", "Blank", tmp.elements()));
                propertyList.visit(pf.stringProperty("PaperAccNrInOrderPreviewInAccountView", "Blank", tmp.elements()));

                tmp = new Vector();
                tmp.addElement("Blank");
                tmp.addElement("First");
                tmp.addElement("User-defined");
                propertyList.visit(pf.stringProperty("LiveAccNrInOrderPreviewInGroupView", "Blank", tmp.elements()));
                propertyList.visit(pf.stringProperty("PaperAccNrInOrderPreviewInGroupView", "Blank", tmp.elements()));

            } else {
                Vector tmp = new Vector();
                tmp.addElement("Blank");
                tmp.addElement("Account");
                propertyList.visit(pf.stringProperty("LiveAccNrInOrderPreviewInAccountView", "Account", tmp.elements()));
                propertyList.visit(pf.stringProperty("PaperAccNrInOrderPreviewInAccountView", "Account", tmp.elements()));

                tmp = new Vector();
                tmp.addElement("Blank");
                tmp.addElement("First");
                tmp.addElement("User-defined");
                propertyList.visit(pf.stringProperty("LiveAccNrInOrderPreviewInGroupView", "First", tmp.elements()));
                propertyList.visit(pf.stringProperty("PaperAccNrInOrderPreviewInGroupView", "First", tmp.elements()));
            }

            propertyList.visit(pf.boolProperty("Abbreviated Messages", false, false));
            propertyList.visit(pf.boolProperty("Preview the order with additional margin", true, false));
            boolean PTS = ProductConfig.getProductType() == 18;
            // This repeats the product-type-18 test under another name. It decides whether trading
            // defaults to the entire book.
            propertyList.visit(pf.boolProperty("DefaultToEntireBookInLiveTrading", PTS, false));
            propertyList.visit(pf.boolProperty("Enable Favorite Accounts", ProductDefaults.isFavoriteAccountsEnabled(), false));
            propertyList.visit(pf.boolProperty("Enable Favorite Accounts Pad", ProductDefaults.isFavoriteAccountsPadEnabled(), false));
            propertyList.visit(pf.boolProperty("Enable Hidden Quantity Order Placement", false, false));
            propertyList.visit(pf.boolProperty("AutoReconnect", true, false));
            propertyList.visit(pf.boolProperty("Load Custom Groups at login", false, false));
            // The property handle assigned here is overwritten on the next assignment without
            // being used.
            propertyList.visit(p = pf.stringProperty("Notification option", "Pop up", popupOptions.elements()));

            propertyList.visit(pf.stringProperty("Others Notification option", "* Same as Actions by me", othersPopupOptions.elements()));
            propertyList.visit(p = pf.stringProperty("Fill Messages", "Pop up", popupOptions.elements()));

            propertyList.visit(pf.stringProperty("Others Fill Messages", "* Same as Actions by me", othersPopupOptions.elements()));

            sortingOptions = new Vector();
            // The allowed sorting values are the toString() forms of every SortOrder2;
            // getNotificationSorting reads the stored string back with SortOrder2.parse.
            for (SortOrder2 sorting : SortOrder2.getAll()) {
                sortingOptions.addElement(sorting.toString());
            }

            propertyList.visit(pf.stringProperty("Notification sorting type", SortOrder2.defaultOrder().toString(), sortingOptions.elements()));
            propertyList.visit(pf.boolProperty("Place order by single-clicking", true, false));
            propertyList.visit(pf.boolProperty("Place order by double-clicking", false, false));
            propertyList.visit(pf.boolProperty("Place Group Orders when in Group View", false, false));
            propertyList.visit(pf.colorProperty("id_color_account_not_loaded", new Color(217, 217, 217)));

            Vector tmp = new Vector();
            tmp.addElement("Use most recent quantity");
            tmp.addElement("Use default quantity");
            tmp.addElement("Use custom quantity");
            propertyList.visit(pf.stringProperty("Quantity type", "Use default quantity", tmp.elements()));


            // profit/loss engine settings
            Vector lotMatchingOpts = new Vector();
            // The stored choice is the human-readable description of each LotMatchingMethod. The
            // default is the description of INTRADAY_FIRST_PRICE_ORDERED_FIFO.
            for (LotMatchingMethod r : LotMatchingMethod.values()) {
                lotMatchingOpts.addElement(OeDefaults.BuySellCodec.describe(r));
            }
            propertyList.visit(pf.stringProperty("P/L Engine Offsetting Algorithm", OeDefaults.BuySellCodec.describe(LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO), lotMatchingOpts.elements()));

            Vector valuationOpts = new Vector(3);
    		for (ValuationMethod val : ValuationMethod.values()) {
    			valuationOpts.addElement(OeDefaults.BuySellCodec.describe(val));
    		}
    		propertyList.visit(pf.stringProperty("Mark Profit/Loss to", OeDefaults.BuySellCodec.describe(ValuationMethod.LAST_TRADE), valuationOpts.elements()));

            propertyList.visit(pf.boolProperty("Exclude Settlements", false, false));

            Vector mmFuturesPriceOpts = new Vector(2);
            // One list of ConsumedPriceType codes serves both MM price properties. Futures default
            // to the WEIGHTED_AVERAGE code and options to the ESTIMATED code.
            ConsumedPriceType[] mmFuturesPrices = ConsumedPriceType.values();
    		for (ConsumedPriceType val : mmFuturesPrices) {
    			mmFuturesPriceOpts.addElement(val.getCode());
    		}
    		propertyList.visit(pf.stringProperty("MM Futures Price", ConsumedPriceType.WEIGHTED_AVERAGE.getCode(), mmFuturesPriceOpts.elements()));
    		propertyList.visit(pf.stringProperty("MM Options Price", ConsumedPriceType.ESTIMATED.getCode(), mmFuturesPriceOpts.elements()));

    		Vector optionValueOpts = new Vector(2);
    		optionValueOpts.addElement("Use Current Price");
    		optionValueOpts.addElement("Use Fair Value");
    		propertyList.visit(pf.stringProperty("For the Option Value Calculation", "Use Current Price", optionValueOpts.elements()));

    		Vector DefaultLifetimeOpts = new Vector(2);
    		DefaultLifetimeOpts.addElement("DAY");
    		DefaultLifetimeOpts.addElement("GTC");
    		propertyList.visit(pf.stringProperty("Default Order Lifetime", "DAY", DefaultLifetimeOpts.elements()));

            // isFatFingerAvailable returns true, so these two properties are always registered.
            // The quantity defaults to 100 and has no upper limit below Integer.MAX_VALUE.
            if (isFatFingerAvailable()) {
        		propertyList.visit(pf.boolProperty("Fat Finger protection", false, false));
        		propertyList.visit(pf.intProperty("Use Fat Finger protection quantity", 100, 1, Integer.MAX_VALUE));
        	}


            // The three quantity properties must stay registered, because getDefaultQuantity and
            // getQuantityForOrder cast and unbox their values.
            propertyList.visit(pf.intProperty("Default quantity for all orders", 1, 1, Integer.MAX_VALUE));
            propertyList.visit(pf.intProperty("Most recent quantity", 1, 1, Integer.MAX_VALUE));
            propertyList.visit(pf.stringProperty("Default session for composite symbols", "Pit-Traded", sessionOptions.elements()));
            propertyList.visit(pf.stringProperty("Last", "Limit", lastOrderTypes.elements()));
            propertyList.visit(pf.intProperty("Last quantity", 1, 1,Integer.MAX_VALUE));
            propertyList.visit(pf.stringProperty("BidAsk", "Limit", bidAskOrderTypes.elements()));
            propertyList.visit(pf.intProperty("BidAsk quantity", 1, 1, Integer.MAX_VALUE));


            propertyList.visit(pf.boolProperty("Show order number after order is placed", true, false));

            propertyList.visit(pf.boolProperty("Allow trading while notification box is visible", true, false));

            propertyList.visit(pf.boolProperty("Force popup alerts for Shared Order Book reject messages", ProductDefaults.isForceSobRejectPopups(), false));
            propertyList.visit(pf.boolProperty("Force popup alerts for Shared Order Book unsolicited cancel messages", true, false));
            propertyList.visit(pf.boolProperty("Force popup alerts for Shared Order Book cancel reject messages", true, false));
            propertyList.visit(pf.boolProperty("Enable 'Switch to Account' from Fill popup alerts", false, false));

            propertyList.visit(pf.boolProperty("Show Risk Notifications", true, false));

            propertyList.visit(pf.boolProperty("Show order review dialog", true, false));
            propertyList.visit(pf.boolProperty("Enable default quantity presets", true, false));

            // Offset and Reverse reuse the Market/Limit list from the Last property but default to
            // Market.
            propertyList.visit(pf.stringProperty("Offset", "Market", lastOrderTypes.elements()));
            propertyList.visit(pf.stringProperty("Reverse", "Market", lastOrderTypes.elements()));

            propertyList.visit(pf.boolProperty("suppress_order_notif_client_side_contingency", false, false));
            propertyList.visit(pf.boolProperty("suppress_fill_notif_client_side_contingency", false, false));
            propertyList.visit(pf.boolProperty("suppress_order_notif_conditional_orders", false, false));
            propertyList.visit(pf.boolProperty("suppress_fill_notif_conditional_orders", false, false));
            propertyList.visit(pf.boolProperty("suppress_order_notif_webapi_orders", false, false));
            propertyList.visit(pf.boolProperty("suppress_fill_notif_webapi_orders", false, false));
            // Only the market-maker suppression flags default to true.
            // shouldSuppressAutomatedAlerts reads all eight flags.
            propertyList.visit(pf.boolProperty("suppress_order_notif_market_maker", true, false));
            propertyList.visit(pf.boolProperty("suppress_fill_notif_market_maker", true, false));

            // The threshold defaults to 10, within 1 to 1000; getPriceChangeThreshold falls back
            // to the same 10 when the value cannot be read.
            propertyList.visit(pf.intProperty("Warning price changed threshold", 10, 1, 1000));

            // A single attributes object named "OrderEntry" is shared by every email property
            // below, which tags them as one set.
            PropertyAttributes attributes = new StringConstraints();
            attributes.setName("OrderEntry");
            Object clientHook = null;

            Property bp;
            bp = pf.boolProperty("Send email for cancel Order", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for cancel/replace Order", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for new Fill", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for individual Partial Fill", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for PNT fills", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for new Order", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for Rejected Orders", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for Suspended Orders", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email in Live Trading", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email in Paper Trading", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email only for actions done by me", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);
            bp = pf.boolProperty("Send email for Risk Notifications", false, false);
            bp.setAttributes(attributes);
            propertyList.visit(bp);

            // Product types 7, 12 and 30 default to filling paper orders while the market is
            // closed; every other type defaults to false.
            boolean pie = ProductConfig.getProductType() == 7;
            if (pie || ProductConfig.getProductType() == 12
                    || ProductConfig.getProductType() == 30)
                propertyList.visit(pf.boolProperty("Fill paper trading orders when market is closed", true, false));
            else
                propertyList.visit(pf.boolProperty("Fill paper trading orders when market is closed", false, false));

            propertyList.visit(pf.boolProperty("Inject offline trades when connecting", true, false));

            // randomizes delays between order status transitions
            propertyList.visit(pf.boolProperty("Use order status random delays between state transitions", false, false));
            propertyList.visit(pf.boolProperty("Show warning if order will be immediately filled", true, false));

            propertyList.visit(pf.boolProperty("groups window - hide disabled", true, false));
            propertyList.visit(pf.boolProperty("groups window - show custom only", true, false));

            // The same three product types, 7, 12 and 30, make pit and electronic fills offset
            // each other by default.
            p = pf.boolProperty("Allow pit and electronic to offset each other", (ProductConfig.getProductType() == 7 || ProductConfig.getProductType() == 12
                    || ProductConfig.getProductType() == 30), false);
            // This property, the background monitor flag, the spread-fill setting and the risk and
            // EFP account flags are all marked setIgnoreUnchanged(true).
            p.setIgnoreUnchanged(true);
            propertyList.visit(p);

            p = pf.boolProperty("Process background position monitors", false, false);
            p.setIgnoreUnchanged(true);
            propertyList.visit(p);

            // The default is the first option, "Legs"; showDifferentialSpreadFills is true only
            // for "Differential".
            p = pf.stringProperty("Show Electronic Spread Fills", (String) spreadFillOptions.get(0), spreadFillOptions.elements());
            p.setIgnoreUnchanged(true);
            propertyList.visit(p);

            p = pf.boolProperty("Show order number dialog for orders placed by Shared Order Book group members", false, false);
            propertyList.visit(p);
            p = pf.boolProperty("Reset the Order Ticket after order placement", true, false);
            propertyList.visit(p);

            p = pf.boolProperty("Display icon to indicate shared accounts", false, false);
            propertyList.visit(p);

            // Registered false by default. The constructor can force it back to false after
            // loading when the QOR and feature checks fail.
            p = pf.boolProperty("show_risk_accounts", false, false);
            p.setIgnoreUnchanged(true);
            propertyList.visit(p);

            p = pf.boolProperty("show_efp_accounts", false, false);
            p.setIgnoreUnchanged(true);
            propertyList.visit(p);

            // properties for group functionality
            propertyList.visit(pf.boolProperty("show acc groups", true, false));
            propertyList.visit(pf.boolProperty("show acc group warning", false, false));
            p = pf.boolProperty("show cross warning", false, false);
            propertyList.visit(p);
            p = pf.boolProperty("show wash trade warning", false, false);
            propertyList.visit(p);
            Vector fontTypeOptions = new Vector();
            for (FontFamily fontFamily : FontFamily.values()) {
            	fontTypeOptions.addElement(fontFamily.toString());
            }
            // The default font size is twice the size of the bold default font. For example, a
            // 12-point default gives a "font size" of 24, within the allowed 9 to 36.
            Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            Font baseFont = FontFactory.deriveFontBySize(defaultFont, defaultFont.getSize() * 2);
            propertyList.visit(pf.stringProperty("font type", baseFont.getName(), fontTypeOptions.elements()));
            propertyList.visit(pf.intProperty("font size", baseFont.getSize(), 9, 36));
            propertyList.visit(pf.boolProperty("font bold", baseFont.isBold(), false));

            propertyList.visit(pf.boolProperty("Real-Time Snapshots in the Order Preview for Paper Trading", false, false));
            propertyList.visit(pf.boolProperty("Show remaining/total quantities on partially filled orders", true, false));

            Vector startInOptions = new Vector();
            startInOptions.addElement("Paper Trading");
            startInOptions.addElement("Live Trading");
            startInOptions.addElement("Previous Setting");
            // loadSettings can overwrite this value and disable the property, depending on which
            // trading providers are provisioned.
            propertyList.visit(pf.stringProperty("Start in", "Paper Trading", startInOptions.elements()));

            // properties for contingent orders
            propertyList.visit(pf.boolProperty("Enable contingent orders", false, false));
            Vector syncOptions = new Vector();
            syncOptions.addElement("Update quantity with CXL/R");
            syncOptions.addElement("Delete the contingency");
            syncOptions.addElement("Leave the quantity as it is");
            propertyList.visit(pf.stringProperty("contingent orders - synchronize", "Update quantity with CXL/R", syncOptions.elements()));
            propertyList.visit(pf.boolProperty("Enable contingent orders templates", true, false));
            propertyList.visit(pf.boolProperty("Show warning contingency SOB-OFF", true, false));

            propertyList.visit(pf.boolProperty("Don't prompt for order entry connection", false, false));

            Vector positionOptions = new Vector();
            positionOptions.addElement("Upper-Left");
            positionOptions.addElement("Upper-Right");
            positionOptions.addElement("Bottom-Left");
            positionOptions.addElement("Bottom-Right");
            positionOptions.addElement("Center");

            // OrderPreview properties
            if (gs) {
                p = pf.stringProperty("order preview - location on screen", "Upper-Left", positionOptions.elements());
                propertyList.visit(p);
                p = pf.stringProperty("cxlr order preview - location on screen", "Upper-Left", positionOptions.elements());
                propertyList.visit(p);
            } else {
                p = pf.stringProperty("order preview - location on screen", "Center", positionOptions.elements());
                propertyList.visit(p);
                p = pf.stringProperty("cxlr order preview - location on screen", "Center", positionOptions.elements());
                propertyList.visit(p);
            }

            if (gs)
                p = pf.boolProperty("order preview - color for buy/sell", true, false);
            else
                p = pf.boolProperty("order preview - color for buy/sell", false, false);
            propertyList.visit(p);

            if (gs) {
                p = pf.boolProperty("order preview - show realized P/L", false, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show realized P/L", false, false);
                propertyList.visit(p);
            } else {
                p = pf.boolProperty("order preview - show realized P/L", true, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show realized P/L", true, false);
                propertyList.visit(p);
            }

            if (gs) {
                p = pf.boolProperty("order preview - show last tick", false, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show last tick", false, false);
                propertyList.visit(p);
            } else {
                p = pf.boolProperty("order preview - show last tick", true, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show last tick", true, false);
                propertyList.visit(p);
            }

            p = pf.boolProperty("order preview - show bid/ask", false, false);
            propertyList.visit(p);
            p = pf.boolProperty("cxlr order preview - show bid/ask", false, false);
            propertyList.visit(p);

            p = pf.boolProperty("order preview - show special instructions", false, false);
            propertyList.visit(p);

            p = pf.boolProperty("order preview - show park order option", false, false);
            propertyList.visit(p);

            if (gs)
                p = pf.boolProperty("order preview - show order ticket button", false, false);
            else
                p = pf.boolProperty("order preview - show order ticket button", true, false);
            propertyList.visit(p);

            if (gs) {
                p = pf.boolProperty("order preview - show status bar", false, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show status bar", false, false);
                propertyList.visit(p);
            } else {
                p = pf.boolProperty("order preview - show status bar", true, false);
                propertyList.visit(p);
                p = pf.boolProperty("cxlr order preview - show status bar", true, false);
                propertyList.visit(p);
            }

            // The default focus is one of the confirmationOptions strings: Yes, No, Quantity or
            // Price. The starting choice comes from the product defaults.
            p = pf.stringProperty("order preview - default focus", ProductDefaults.getDefaultPreviewFocus(), confirmationOptions.elements());
            propertyList.visit(p);

            p = pf.stringProperty("cxlr order preview - default focus", ProductDefaults.getDefaultPreviewFocus(), confirmationOptions.elements());
            propertyList.visit(p);

            p = pf.boolProperty("order preview - submitting order in special instructions field", ProductDefaults.isSubmitFromSpecialInstructions(), false);
            propertyList.visit(p);

            p = pf.boolProperty("hideFallbackToSrvWarning", false, false);
            propertyList.visit(p);

            p = pf.boolProperty("hideNotConnectedToServerWarning", false, false);
            propertyList.visit(p);

            // update pp & totalAcc on selection chages
            p = pf.boolProperty("Update PurchasingPower & TotalAccMarginReq Dynamicaly",
                    true, false);
            propertyList.visit(p);
            p = pf.boolProperty("tooltipShowLifetime", true, false);
            propertyList.visit(p);
            p = pf.boolProperty("tooltipShowSpecialInstructions", true, false);
            propertyList.visit(p);
            p = pf.boolProperty("tooltipShowContingencyInfo", true, false);
            propertyList.visit(p);
            p = pf.boolProperty("Regular account followed by groups", true, false);
            propertyList.visit(p);

            p = pf.boolProperty("order preview - use F1/F4 shortcut keys to buy/sell", ProductDefaults.isFunctionKeyShortcutsEnabled(), false);
            propertyList.visit(p);

            p = pf.boolProperty("order preview - use F6/F8 shortcut keys to buy/sell", ProductDefaults.isFunctionKeyShortcutsEnabled(), false);
            propertyList.visit(p);

            // Stores the layout's label string; getOrderPreviewLayout turns it back into a
            // LayoutVersion with valueForId.
            p = pf.stringProperty("order preview - layout Version", ProductDefaults.getDefaultLayoutVersion().label());
            propertyList.visit(p);

            // Colors for the Buy / Sell buttons
            p = pf.colorProperty("Op Buy Button BG", ThemeColors.STEEL_BLUE);
            propertyList.visit(p);
            p = pf.colorProperty("Op Sell Button BG", ThemeColors.SOFT_RED);
            propertyList.visit(p);
            
            // Registered only behind this gate. isPlaceOrderOnMultipleAccounts checks the same
            // gate and returns false when the property is missing.
            if (FeatureGate.isNotRestrictedAndActive()) {
            	p = pf.boolProperty("order preview - place order on multiple accounts", false);
            	propertyList.visit(p);
            }

        } catch (Throwable t) {
            ErrorReporter.report( t, OrderEntrySettings.class, "init local members" );
        }
    }

    /**
     * The saved configuration is looked up through ServiceLocator first; only a null result falls
     * back to ServerTime's copy of the same file name.
     */
    private void loadSettings() {
        try {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            LoadKey key = new LoadKey("oe_global_settings.xml", false, true);
            XmlNode config = serviceLocator.load(key);
            if(config == null) {
                config = ServerTime.getInstance().loadSettings("oe_global_settings.xml");
            }
            if (config != null) {
                XmlNode node = config.getChild("properties");
                if (node != null) {
                    Vector v = node.getChildren();
                    // Only the first child of "properties" is applied. With no children,
                    // firstElement throws; the outer catch reports it, and the rest of this load,
                    // including the Start in rules, is skipped.
                    XmlNode props = (XmlNode)v.firstElement();
                    settings.setPropertyKind(props);
                    // Loading could restore saved values that differ from the locked ones, so the
                    // extended-feature values are forced again after the load.
                    if (FeatureGate.isExtendedFeatureOn()) {
                        Property p;
                        p = settings.getProperty("Place Order");
                        if (p !=null) p.setValue("Preview the order");
                        p = settings.getProperty("Show confirmation for Cancel/Replace");
                        if (p !=null) p.setValue(Boolean.TRUE);
                    }
                }
                node = config.getChild("clicks_on_price_scale");
                if (node != null) priceScaleClicks.loadConfig(node);
                node = config.getChild("cross_warning_accounts");
                if (node != null){
                	// An entry whose XML does not parse gives null and is left out; the other
                	// entries are still added.
                	for (Object o : node.getChildren()) {
                		CrossWarningAccountItem item = CrossWarningAccountItem.fromXml((XmlNode)o);
                		if (item != null) crossWarningAccounts.add(item);
                    }
                }

                node = config.getChild("qtyPresets");
                if (node != null) quantityPresets.fromElement(node);
                node = config.getChild("fx_quantity_scaling");
                // fromElement is called even when the node is missing, so QuantityScaling handles
                // a null node itself.
                QuantityScaling.getInstance().fromElement(node);

                node = config.getChild("override_accounts");
                // A missing or unreadable override_accounts node leaves an empty structure rather
                // than null, which resolveDefaultAccount and saveSettings depend on.
                overrideAccounts = OverrideAccountsStruct.fromElement(node);
                if (overrideAccounts == null) overrideAccounts = new OverrideAccountsStruct();
                defaultPaperAccount = config.getAttribute("defaultPaperAcc");
                defaultLiveAccount = config.getAttribute("defaultLiveAcc");
            }

            // Start in is resolved even when no configuration was found. Without a non-PTS
            // provider it is forced to Paper Trading and disabled. With one but no PTS it is
            // forced to Live Trading and disabled. With both, the user's choice stays editable.
            boolean definesStartIn = false;
            definesStartIn = Provisioning.getInstance().hasNonPtsProvider();
            boolean PTS = Provisioning.getInstance().hasPts();
            if (!definesStartIn) {
                Property p = settings.getProperty("Start in");
                p.setValue("Paper Trading");
                p.setDisabled(true);
            } else if (!PTS) {
                Property p = settings.getProperty("Start in");
                p.setValue("Live Trading");
                p.setDisabled(true);
            } 
            // GuiStatus holds the prompt flag; this property mirrors its inverse, and
            // saveSettings writes the inverse back.
            GuiStatus gs = GuiStatus.getInstance();
            settings.getProperty("Don't prompt for order entry connection").setValue(
                    Boolean.valueOf(!gs.isPromptForOrderEntry()));

        } catch (Throwable t) {
            ErrorReporter.report( t, OrderEntrySettings.class, "load settings" );
        }
    }

    /**
     * Does no work itself; refreshTask picks up the pending mark on its next one-second run.
     */
    final void refresh() {
        refreshTask.markPending();
    }

    /**
     * Writes the same element names that loadSettings reads: one child under "properties", then
     * the price-scale clicks, cross-warning items, quantity presets, FX scaling, override accounts
     * and the two default-account attributes.
     */
    final void saveSettings() {
        try {

            XmlNode config = new XmlNode("oe_global_settings");
            XmlNode node = new XmlNode("properties");
            node.addChild(settings.getPropertyKind());
            config.addChild(node);
            config.addChild(priceScaleClicks.toConfig("clicks_on_price_scale"));
            node = new XmlNode("cross_warning_accounts");
            // Null entries are skipped, so they are not written out.
            for (int i = 0; i < crossWarningAccounts.size(); i++) {
            	CrossWarningAccountItem accountItem = (CrossWarningAccountItem) crossWarningAccounts.get(i);
            	if (accountItem != null) node.addChild(accountItem.toXml());
            }
            config.addChild(node);
            config.addChild(quantityPresets.toElement());
            config.addChild(QuantityScaling.getInstance().toElement());

            config.addChild( overrideAccounts.toElement("override_accounts") );
            config.setAttribute("defaultPaperAcc", defaultPaperAccount);
            config.setAttribute("defaultLiveAcc", defaultLiveAccount);

            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            LoadKey key = new LoadKey("oe_global_settings.xml",false, true);
            // Uses the same key as loadSettings, so the next load through ServiceLocator finds
            // this file.
            serviceLocator.save(key, config);

            // The prompt preference lives in GuiStatus, so it is updated after the file is saved.
            // Any failure in the method is reported and not rethrown.
            Boolean donNotPromptForOrderEntry = (Boolean) settings.getProperty("Don't prompt for order entry connection").getValue();
            GuiStatus gs = GuiStatus.getInstance();
            gs.setPromptForOrderEntry(!donNotPromptForOrderEntry);
        } catch (Throwable t) {
            ErrorReporter.report( t, OrderEntrySettings.class, "save settings" );
        }
    }

    /**
     * Builds a PropertyGroup over settings and a handler from priceScaleClicks, and gives the
     * dialog a new OverrideAccountsStruct constructed from overrideAccounts. After showAtComponent
     * returns, the listener is detached, the dialog is destroyed, the view and handler are
     * released, and both fields are set back to null.
     */
    public void showDialog(Component owner) {
        settingsView = new PropertyGroup(settings);
        priceScaleHandler = new ExchangeRouter(priceScaleClicks);
        orderPreview = new OrderEntryProperties(
                settingsView.getModel(), priceScaleHandler, defaultPaperAccount, defaultLiveAccount);
        orderPreview.setTemplates(new OverrideAccountsStruct(overrideAccounts));

        orderPreview.addChangeListener(orderEntryListener);
        orderPreview.showAtComponent(owner, true);
        orderPreview.removeChangeListener(orderEntryListener);
        orderPreview.destroy();

        settingsView.release();
        settingsView = null;

        priceScaleHandler.release();
        priceScaleHandler = null;
    }

    public PropertyContainer getSettings() {
        return settings;
    }

    /**
     * "Quantity type" picks the source: the default quantity, the most recent quantity, or, for
     * "Use custom quantity", the "Last quantity" value. For example, custom with Last quantity 5
     * returns 5.
     */
    public int getDefaultQuantity() {
        String qtyType = (String)getValue("Quantity type");
        int qty;
        if (qtyType.equals("Use default quantity"))      qty = ((Integer)getValue("Default quantity for all orders")).intValue();
        else if (qtyType.equals("Use most recent quantity")) qty = ((Integer)getValue("Most recent quantity")).intValue();
        else                               qty = ((Integer)getValue("Last quantity")).intValue();

        return qty;
    }

    public int getQuantityForSymbol( Contract symbol ) {
        // The base quantity is multiplied by the contract's quantity factor. A base of 2 and a
        // factor of 100 give 200; a null symbol leaves the base unscaled.
        int qty = getDefaultQuantity();
        if(null != symbol)
            qty *= OrderEntryUtilities.getQuantityFactor(symbol);
        return qty;
    }
        
    public int getQuantityForOrder (SecurityBundle bundle){
        // Unlike getDefaultQuantity, the custom case looks at the order's trigger. ON_LAST uses
        // "Last quantity", ON_ASK and ON_BID use "BidAsk quantity", and any other trigger asks
        // priceScaleClicks. bundle is used only in the custom case.
        String qtyType = (String)getValue("Quantity type");
        int qty;
        if (qtyType.equals("Use default quantity"))      qty = ((Integer)getValue("Default quantity for all orders")).intValue();
        else if (qtyType.equals("Use most recent quantity")) qty = ((Integer)getValue("Most recent quantity")).intValue();
        else if (bundle.getExtra() == StopTrigger.ON_LAST)     qty = ((Integer)getValue("Last quantity")).intValue();
        else if (bundle.getExtra() == StopTrigger.ON_ASK)     qty = ((Integer)getValue("BidAsk quantity")).intValue();
        else if (bundle.getExtra() == StopTrigger.ON_BID)     qty = ((Integer)getValue("BidAsk quantity")).intValue();
        else qty = priceScaleClicks.routeByQty(bundle.getSecurity(), bundle.getDetails(), bundle.getExtra());
        
        return qty;
    }

    /**
     * Delegates to the price-scale routing; the side and trigger are passed in the order that
     * routeOrderTypeResult expects.
     */
    public OrderType getOrderTypeFor(Side side, StopTrigger stopOn, Contract s) {
        return priceScaleClicks.routeOrderTypeResult(s, side, stopOn);
    }

    /**
     * Delegates to routeOrderTypeCode and returns its code unchanged.
     */
    public int getAdjustment (Contract s, StopTrigger stopOn, Side l) {
        return priceScaleClicks.routeOrderTypeCode(s, l, stopOn);
    }

    public boolean isFullMessages() {
        // Full messages are the inverse of the "Abbreviated Messages" flag, so the false default
        // means full messages.
        return !((Boolean)settings.getProperty("Abbreviated Messages").getValue()).booleanValue();
    }

    public boolean isPreviewWithAdditionalMargin(){
        return ((Boolean)settings.getProperty("Preview the order with additional margin").getValue()).booleanValue();
    }

    /**
     * Returns null for an unknown key. Callers that cast and unbox the result throw in that case
     * unless they catch it.
     */
    public Object getValue(String key) {
        Property p = settings.getProperty(key);

        return (p!=null) ? p.getValue() : null;
    }

    /**
     * An unknown key is ignored, and so is a value equal to the current one. Any exception from
     * the comparison or from setValue is discarded, so the caller gets no sign of failure.
     */
    public void setValue(String key, Object value) {
        Property p = settings.getProperty(key);
        if (p==null){
            return;
        }
        try{
            if (p.getValue().equals(value)){
                return;
            }
            p.setValue(value);
        }catch(Throwable t){
        }
    }

    /**
     * Gives the option-list strings for the five order types that parseOrderType accepts; any
     * other type gives null.
     */
    public static String toOrderTypeString (OrderType order) {
        if (order == OrderType.LIMIT) return "Limit";
        else if (order == OrderType.MKT) return "Market";
        else if (order == OrderType.STOP) return "STOP";
        else if (order == OrderType.STWL) return "STWL";
        else if (order == OrderType.STL) return "STL";

        return null;
    }

    public static  OrderType parseOrderType (String order) {
        // Null and any unrecognised string both give LIMIT. For example, "Stop" in lower case
        // gives LIMIT, because only "STOP" matches.
        if( null == order )
            return OrderType.LIMIT;

        if(order.equals("Market")) return OrderType.MKT;
        if(order.equals("Limit"))  return OrderType.LIMIT;
        if(order.equals("STOP"))   return OrderType.STOP;

        if(order.equals("STWL"))   return OrderType.STWL;
        if(order.equals("STL"))    return OrderType.STL;

        return OrderType.LIMIT;
    }

    public TradeType getDefaultSession() {
        // Only the exact string "Electronic" gives ELECTRONIC; any other stored value gives
        // PIT_TRADED.
        return ((String)(settings.getProperty("Default session for composite symbols")).getValue()).equals("Electronic") ? TradeType.ELECTRONIC : TradeType.PIT_TRADED;
    }
	
	public Font getFont() {
		// The stored family name is turned back into a FontFamily, and the bold flag chooses
		// between the bold and plain styles.
		String fontType = (String) getValue("font type");
		int fontSize = ((Integer) getValue("font size")).intValue();
		boolean fontIsBold = ((Boolean) getValue("font bold")).booleanValue();
		return FontFactory.getFontByFamily(FontFamily.fromName(fontType), 
				fontSize, fontIsBold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
	}

    public void addListener(SimpleListener l) {
        // Appends, so listeners are called in the order they were added.
        listeners.add(l);
    }

    public void insertListener(SimpleListener l) {
        // Inserts at the front, so this listener is called before the existing ones.
        listeners.insert(l, 0);
    }

    public void removeListener(SimpleListener l) {
        // Removes by reference identity rather than by equals.
        listeners.removeIdentity(l);
    }

    /**
     * Each listener is called inside its own try, so an exception from one is reported and the
     * rest are still called.
     */
    final void notifyListeners() {
    	for (SimpleListener o : (Iterable<SimpleListener>) listeners) {
    		try {
    			o.onEvent();
    		} catch (Exception t) {
    			ErrorReporter.report( t, getClass(), "OrderEntry/CVSGlobalSettings - updated");
    		}
    	}
    }

    public boolean isPitAndElectronicOffset() {
        return ((Boolean)settings.getProperty("Allow pit and electronic to offset each other").getValue()).booleanValue();
    }

    public boolean isBackgroundMonitorsEnabled() {
        return ((Boolean)settings.getProperty("Process background position monitors").getValue()).booleanValue();
    }

    public boolean showDifferentialSpreadFills() {
        try{
            // Only "Differential" gives true. A missing property or a failed cast is reported and
            // also gives false.
            String prop = (String) settings.getProperty("Show Electronic Spread Fills").getValue();
            return "Differential".equals(prop);
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "exception checking showDifferentialSpreadFills()");
        }
        return false;
    }

    public String getNotificationOption(EventType eventType) {
        Property retVal = null;
        // New, partial and busted fills use the "Fill Messages" setting; every other event type
        // uses "Notification option". A missing or non-string value falls back to "Pop up".
        if (eventType == EventType.NEW_FILL || eventType == EventType.PARTIAL_FILL || eventType == EventType.BUSTED_FILL) {
            retVal = settings.getProperty("Fill Messages");
        } else retVal = settings.getProperty("Notification option");
        if (retVal != null && retVal.getValue() instanceof String)
            return (String) retVal.getValue();

        return "Pop up";
    }

    public String getOthersNotificationOption(EventType eventType) {
        Property retVal = null;
        if (eventType == EventType.NEW_FILL || eventType == EventType.PARTIAL_FILL || eventType == EventType.BUSTED_FILL) {
            retVal = settings.getProperty("Others Fill Messages");
        } else retVal = settings.getProperty("Others Notification option");
        if (retVal != null) {
            String data = (String) retVal.getValue();
            // The sentinel option defers to the user's own setting. For example, if "Others Fill
            // Messages" holds the sentinel and "Fill Messages" holds "None", a new fill returns
            // "None".
            if ("* Same as Actions by me".equals(data))
                data = getNotificationOption(eventType);
            return data;
        }

        return "Pop up";
    }

    /**
     * Returns the stored default paper or live account number, which may be null if the saved file
     * had none.
     */
    public String getAccountNumber(boolean isPaper) {
        return isPaper ? defaultPaperAccount : defaultLiveAccount;
    }

    public AccountDescription resolveAccount(AccountDescription aw) {
        // A null account means the default account. A group is passed to resolveGroupAccount only
        // when group placement is off; any other account is returned unchanged.
        if (aw == null) return getDefaultAccount();

        // If an account has been defined, then it should be used, unless Place Group Orders is set to TRUE,
        // and the account is a Group;
        boolean groupPlacement = ((Boolean)getValue("Place Group Orders when in Group View")).booleanValue();
        if (AccountGroup2.isGroup(aw) && !groupPlacement)
            return resolveGroupAccount(aw);
        return aw;
    }

    
    public AccountDescription resolveDefaultAccount(OrderRequest orderRequest) {
    	// The account is chosen in order of preference. With no request, the current account state
    	// is used. With a request, its handler's account is used first, then the override account
    	// for the current trading mode and the request's context. Last comes the current account
    	// state.
    	AccountDescription account = null;
        
        if(account == null && orderRequest == null) {
            account = OrderEntryController.getInstance().getCurrentAccountState();
        }
        
        if(account == null && orderRequest != null) {
            AccountDescription conditionalOrderAccount = orderRequest.createHandler();
            if (conditionalOrderAccount != null) {
                account = conditionalOrderAccount;
            }
        }

        if(account == null && orderRequest != null) {

        	account = overrideAccounts.findAccount(
        			OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER, orderRequest.getContext());
            // An override match is returned directly and does not go through resolveGroupAccount.
            if(account != null) {
                return account;
            }
        }

        if(account == null) {
            account = OrderEntryController.getInstance().getCurrentAccountState();
        }
        
        // Every path except an override match ends here, so group and preview rules apply to the
        // chosen account.
        return resolveGroupAccount(account);
    }

    public AccountDescription getDefaultAccount() {
        // Returns null when no OrderEntryAPI instance exists; otherwise the current account goes
        // through the group and preview rules.
        if (OrderEntryAPI.getInstance() == null) return null;

        AccountDescription primary = OrderEntryController.getInstance().getCurrentAccountState();
        return resolveGroupAccount(primary);
    }

    public AccountDescription resolveGroupAccount(AccountDescription primary) {
    	// A TEMP account is returned as it is, before the API check, so it resolves even when no
    	// OrderEntryAPI instance exists.
    	if ((primary != null) && (primary.getAccountType() == AccountType.TEMP)) {
    		return primary;
    	}
    	if (OrderEntryAPI.getInstance() == null) return null;

    	// A null input stands for the current account state of the controller.
    	if (primary == null)
            primary = OrderEntryController.getInstance().getCurrentAccountState();
        AccountDescription accRetVal = primary;
        // For a group with group placement off, the mode's group-view setting decides. "Blank"
        // gives null, "First" gives the first account in the group, and "User-defined" looks up
        // the stored default account number. With group placement on, the group itself is
        // returned.
        if (AccountGroup2.isGroup(primary)) {
            AccountGroup2 group = (AccountGroup2) primary;
            boolean groupPlacement = ((Boolean)getValue("Place Group Orders when in Group View")).booleanValue();
            if (!groupPlacement) {
                boolean isPaper = (OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER);
                String onGroupPreview = (String) getValue(isPaper ? "PaperAccNrInOrderPreviewInGroupView" : "LiveAccNrInOrderPreviewInGroupView");
                if (onGroupPreview.equals("Blank"))
                    accRetVal = null;
                else if (onGroupPreview.equals("First"))
                    accRetVal = (AccountDescription) group.getAccountList().first();
                else
                    accRetVal = OrderEntryUtilities.findOrderById(getAccountNumber(isPaper));
            }
        } else {
            // For a single account, the mode's account-view setting decides: "Blank" gives null,
            // and "Account" keeps the account.
            String onAccountPreview = (String) getValue((OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER) ? "PaperAccNrInOrderPreviewInAccountView" : "LiveAccNrInOrderPreviewInAccountView");
            if (onAccountPreview.equals("Blank"))
                accRetVal = null;
        }
        return accRetVal;
    }

    public ObjectListView getCrossWarningAccounts() {
        // Returns a view of the list rather than the list itself.
        return crossWarningAccounts.getView();
    }

    public void setCrossWarningAccounts(ObjectListView accounts) {
    	// Clears the list and then copies in every entry of the given view.
    	crossWarningAccounts.clear();
    	crossWarningAccounts.addAll(accounts);
    }

    public boolean isOrderAllowed(AccountSettings as){
        // Returns false when no OrderEntryAPI instance exists; otherwise it returns the API's
        // requiresMarginCheck answer for these settings.
        OrderEntryAPI oea = OrderEntryAPI.getInstance();
        if (oea==null){
            return false;
        }
        return oea.requiresMarginCheck(as);
    }

    public boolean isDynamicPurchasingPower(){
        // Reads the flag that controls whether purchasing power and total account margin are
        // updated dynamically; it defaults to true.
        return ((Boolean)settings.getProperty("Update PurchasingPower & TotalAccMarginReq Dynamicaly").getValue()).booleanValue();
    }

    public boolean isFatFingerAvailable() {
    	// Returns a constant true, which makes the fat-finger properties always registered and
    	// their changes always logged.
    	return true;
    }
    
    final void logFatFingerChanges(PropertyContainer oldProperties, PropertyContainer newProperties) {
    	// Reports only changes. If the flag flips, it reports enabled with the new limit, or
    	// disabled. If the flag stays on but the limit changes from 100 to 200, it reports enabled
    	// with limit 200. With a null old container it reports the current state, and with a null
    	// new container it reports nothing. Exceptions are discarded.
    	try {
    		if ( !isFatFingerAvailable() ) return;
    		if ((oldProperties != null) && (newProperties != null)) {
    			boolean oldEnabled = ((Boolean) oldProperties.getProperty("Fat Finger protection").getValue()).booleanValue();
    			int oldValue = ((Integer) oldProperties.getProperty("Use Fat Finger protection quantity").getValue()).intValue();
    			boolean newEnabled = ((Boolean) newProperties.getProperty("Fat Finger protection").getValue()).booleanValue();
    			int newValue = ((Integer) newProperties.getProperty("Use Fat Finger protection quantity").getValue()).intValue();
    			if (oldEnabled != newEnabled) {
    				if (newEnabled) {
    					EventReporter.report("FatFingerProtection Enabeld with limit = " + newValue, getClass());
    				} else {
    					EventReporter.report("FatFingerProtection Disabled.", getClass());
    				}
    			} else {
    				if (newEnabled && (oldValue != newValue)) {
    					EventReporter.report("FatFingerProtection Enabeld with limit = " + newValue, getClass());
    				}
    			}
    		} else if ((oldProperties == null) && (newProperties != null)) {
    			boolean enabled = ((Boolean) newProperties.getProperty("Fat Finger protection").getValue()).booleanValue();
    			int value = ((Integer) newProperties.getProperty("Use Fat Finger protection quantity").getValue()).intValue();
    			if (enabled) {
    				EventReporter.report("FatFingerProtection Enabeld with limit = " + value, getClass());
    			} else {
    				EventReporter.report("FatFingerProtection Disabled.", getClass());
    			}
    		}
    	} catch (Throwable t) {
    	}
    }

    /**
     * Retrieve the current sorting order
     */
    public SortOrder2 getNotificationSorting() {
        // A non-string or missing value gives the default order instead of being parsed.
        Object tmp = getValue("Notification sorting type");
        if (tmp instanceof String) {
            return SortOrder2.parse((String)tmp);
        } else {
            return SortOrder2.defaultOrder();
        }
    }

    public void setNotificationSorting(SortOrder2 order) {
    	// A null order is stored as the default order's key.
    	if (order == null) {
    		order = SortOrder2.defaultOrder();
    	}
    	setValue("Notification sorting type", order.toKey());
    }

    public QuantityPresets getQuantityPresets() {
        return quantityPresets;
    }

    public int getPriceChangeThreshold() {
    	// Reading the property unboxes it. A null or non-Integer value throws, the exception is
    	// reported, and the starting 10 is returned.
    	int threshold = 10; // return 10 by default
        try {
            threshold = ((Integer)getValue("Warning price changed threshold"));
        } catch (Throwable t) {
            ErrorReporter.report( t, getClass(), "CVSGlobalSettings - get order price threshold");
        }
        return threshold;
    }

    public boolean shouldSuppressAutomatedAlerts(ActionType actionType, boolean isFill) {
        // A null action type and MANUAL actions are never suppressed. Each automated kind reads
        // its own fill or order flag; for example, an AUTOMATED_MARKET_MAKER fill reads the fill
        // flag, which defaults to true. AUTOMATED_OTHERS and unknown kinds are not suppressed.
        if (actionType == null) return false;
        try {
            switch (actionType) {

                case MANUAL: return false;

                case AUTOMATED_CLIENT_SIDE_CONTINGENCY:
                case MANUAL_CLIENT_SIDE_CONTINGENCY:
                    if (isFill)
                        return ((Boolean) getValue("suppress_fill_notif_client_side_contingency")).booleanValue();
                    else
                        return ((Boolean) getValue("suppress_order_notif_client_side_contingency")).booleanValue();

                case AUTOMATED_CONDITIONAL_ORDER:
                case MANUAL_CONDITIONAL_ORDER:
                    if (isFill)
                        return ((Boolean) getValue("suppress_fill_notif_conditional_orders")).booleanValue();
                    else
                        return ((Boolean) getValue("suppress_order_notif_conditional_orders")).booleanValue();

                case AUTOMATED_WEB_API:
                    if (isFill)
                        return ((Boolean) getValue("suppress_fill_notif_webapi_orders")).booleanValue();
                    else
                        return ((Boolean) getValue("suppress_order_notif_webapi_orders")).booleanValue();

                case AUTOMATED_MARKET_MAKER:
                    if (isFill)
                        return ((Boolean) getValue("suppress_fill_notif_market_maker")).booleanValue();
                    else
                        return ((Boolean) getValue("suppress_order_notif_market_maker")).booleanValue();

                case AUTOMATED_OTHERS:
                default: return false;
            }
        } catch(Throwable e) {
                // A failure while reading a flag is reported, and the method then returns false,
                // so the alert is still shown.
                ErrorReporter.report(e, getClass(), "CVSGlobalSettings.shouldSuppressAutomatedAlertsFor()");
        }

        return false;
    }

    public NotificationsFromOtherUsersSettings getAccountFilter() {
        return accountFilter;
    }

    public boolean isAccountFiltered(String accountId) {
        // Passes the account id to the filter's acceptUsername and returns its answer.
        return accountFilter.acceptUsername(accountId);
    }

    public LayoutVersion getOrderPreviewLayout(){
		// Turns the stored label back into a LayoutVersion with valueForId.
		return LayoutVersion.valueForId((String) getValue("order preview - layout Version"));
    }
    
    public boolean isPlaceOrderOnMultipleAccounts() {
    	// The feature gate is checked again, and the value must be a Boolean. Without the gate, or
    	// with the property missing, the result is false.
    	if (FeatureGate.isNotRestrictedAndActive()) {
	    	Object value = getValue("order preview - place order on multiple accounts");
	    	if (value instanceof Boolean) {
	    		return ((Boolean) value).booleanValue();
	    	}
    	}
    	return false;
    }
}
