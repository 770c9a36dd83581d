/*
 * Holds the application's general settings as named properties in one lazily created shared
 * instance. The constructor registers each property with its default, hooks the standby handler,
 * then loads stored values: first from the local general_settings.xml, where older keys are
 * migrated into newer ones, then from the server's cached copy. Last it derives the icon style.
 * apply writes all properties and the GC settings to the local file; save does the same, then
 * sends the subset named in settingNames to the server and refreshes the timestamp mode. Typed
 * getters look up single properties by name and cast their values.
 */
package CVS;

import CVS.ComponentsV2.ConfigAction;
import CVS.ComponentsV2.FontFactory;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceRepresentation;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.G.gc.GCProperties;
import CVS.workspace.FilterHeaderSettings;
import CVS.M.panels.AutoArrangeMode;
import CVS.M.panels.LayoutVersion;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.contract.TimeBasis;
import CVS.icons.IconConfig;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manager for the general <b>CVS</b> settings.
 */
public class GeneralSettings
{
    /**
     * Resolved once at class load from the working folder; loadSettings and applySettings both
     * read and write this same file.
     */
    private static final String settingsPath =
        CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "general_settings.xml";

    private static volatile GeneralSettings instance = null;
    /**
     * The volatile field and the second null check inside the lock make concurrent first callers
     * share a single instance.
     */
    public static GeneralSettings getInstance()
    {
        if (instance == null)
        {
            synchronized (GeneralSettings.class)
            {
                if (instance == null)
                    instance = new GeneralSettings();
            }
        }
        return instance;
    }

    /**
     * Names of the properties that save copies to the server. Each must match a name registered in
     * the constructor, because applySettings looks each one up and copies it. Properties not
     * listed here are kept only in the local file.
     */
    private String[] settingNames = new String[] {
        "Use Implied Decimals for Price Entry",
        "Display confirmation when price adjusted with implied decimals",
        "Implied Price by",
        "Move frames on resize",
        "Enable autocomplete for filters",
        "Set Contract as Link-Workspace Name",
        "Use UP / DOWN arrows in number editors",
        "Maximize the new external frames",
        "Maximize the new internal frames",
        "Use Local Timestamp",
        "Trim Serial Months",
        "Enable Extensions API",
        "Extensions API port",
        "Default Email Recipient",
        "Sort frames in the 'New Frame' dialog"
    };

    /**
     * Model of every registered property; all lookups by name go through it.
     */
    private PropertyContainer properties;
    /**
     * Null until updateTimestampMode first runs; getTimestampMode fills it on first read.
     */
    private TimeBasis timestampMode;
    private GCProperties gcSettings;

    /**
     * Set at the end of the constructor, and refreshed by applySettings while the new icons
     * feature gate is off.
     */
    private boolean useModernIcons;


    private GeneralSettings()
    {
        super();

        // Properties are registered by passing them to the group's change listener, which adds
        // them to the model returned by getModel.
        PropertyGroup group = new PropertyGroup();
        this.properties = group.getModel();

        PropertyVisitor visitor = group.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Implied price
        visitor.visit(factory.boolProperty("Use Implied Decimals for Price Entry", true, false));
        visitor.visit(factory.boolProperty("Display confirmation when price adjusted with implied decimals",
                                           true, false)
        );

        // Choices for Implied Price by. The default must match the first entry exactly, including
        // its trailing space. isImpliedDecimalsAppend checks only for the append entry.
        Vector list = new Vector(3);
        list.add("Implied Decimals with Insert ");
        list.add("Implied Decimals with Append");
        visitor.visit(factory.stringProperty("Implied Price by",
                                             "Implied Decimals with Insert ",
                                             list.elements())
        );

        // Set as specific parameters to each product
        if (ProductConfig.getProductType() == 18)
        {
            // For product type 18 these three defaults are the opposite of the else branch; for
            // example, the UP / DOWN arrows are on here and off elsewhere.
            visitor.visit(factory.boolProperty("Set Contract as Link-Workspace Name", false, false));
            visitor.visit(factory.boolProperty("Use UP / DOWN arrows in number editors", true, false));
            visitor.visit(factory.boolProperty("Maximize the new external frames", false, false));
        }
        else
        {
            visitor.visit(factory.boolProperty("Set Contract as Link-Workspace Name", true, false));
            visitor.visit(factory.boolProperty("Use UP / DOWN arrows in number editors", false, false));
            visitor.visit(factory.boolProperty("Maximize the new external frames", true, false));
        }

        // Add settings proper to each product after this line
        visitor.visit(factory.boolProperty("Maximize the new internal frames", false, false));

        // Excel
        visitor.visit(factory.boolProperty("Use alternate DDE linking", false, false));
        // When the stored file lacks this key, loadSettings fills it from the older DDE flag
        // above.
        visitor.visit(factory.intProperty("Excel linking method", 0));

        visitor.visit(factory.stringProperty("Open Office Path", ""));

        // The standby handler follows this int through the change listener attached after
        // registration.
        visitor.visit(factory.intProperty("Allow standby", -1));
        
        // TimeNormalization
        visitor.visit(factory.boolProperty("Use Order Entry Time Normalization", true, false));

        visitor.visit(factory.boolProperty("Move frames on resize", false, false));
        
        // Autocomplete for filters
        visitor.visit(factory.boolProperty("Enable autocomplete for filters", true, false));
        
        // Use Local Timestamp setting
        visitor.visit(factory.boolProperty("Use Local Timestamp", false, false));
        
        // Trimming the serial months settings
        visitor.visit(factory.boolProperty("Trim Serial Months", true, false));
        
        //Extensions API settings
        visitor.visit(factory.boolProperty("Enable Extensions API", false, false));
        visitor.visit(factory.intProperty("Extensions API port", 8888, 0, 65536));
        
        // Sort frames in the 'New Frame' dialog
        visitor.visit(factory.boolProperty("Sort frames in the 'New Frame' dialog", true, false));

        // Default recipient email
        visitor.visit(factory.stringProperty("Default Email Recipient", "..."));
        
        // Email alert
        visitor.visit(factory.boolProperty("Use the default email", true));
        visitor.visit(factory.boolProperty("Use default custom email", false));
        
        // PDF files
        visitor.visit(factory.boolProperty("Use local browser to open '*.pdf' files", false, false));
        
        // hide mobile data
        visitor.visit(factory.boolProperty("Hide the Mobile Data", false, false));

        // Option Types
        visitor.visit(factory.boolProperty("Load All Option Types", false, false));

        visitor.visit(factory.boolProperty("Option Types", false, false));

        // Price Representation type
        visitor.visit(factory.boolProperty("Use Decimals For Price Representation",
                                           false)
        );

        // Stored as an int and turned into a PriceRepresentation by getPriceRepresentation. When
        // the stored file lacks this key, it is filled from the decimal flag above.
        visitor.visit(factory.intProperty("Price Representation", 0));

        // These two icon properties exist only while the new icons gate is off. Every read of the
        // Used icons type value is limited to that same case.
        if (!FeatureGate.isNewIconsEnabled())
        {
            visitor.visit(factory.boolProperty("Use the SVG version icons",
                    true, false)
            );

            visitor.visit(factory.stringProperty("Used icons type", "Modern"));
        }

        visitor.visit(factory.boolProperty("User modern table header filters",
                true, false)
        );

        // Emphasize pips texts
        visitor.visit(factory.boolProperty("Emphasize pips FX/CFD",
                true, false)
        );

        // Defaults to the choose option; the three auto arrange checks at the end compare the
        // stored value's text with each mode.
        visitor.visit(factory.stringProperty("Workspaces Auto Arrange Option",
                AutoArrangeMode.CHOOSE_AUTO_ARRANGE.getValue())
        );

        visitor.visit(factory.boolProperty("Shade frame when server disconnects",
                true, false)
        );

        // Choices for Chart Tools Organization; isChartToolsModern checks for the modern entry,
        // which is also the default.
        Vector list2 = new Vector(2);
        list2.add("Chart Tools Legacy Organization");
        list2.add("Chart Tools Modern Organization");

        visitor.visit(factory.stringProperty("Chart Tools Organization",
                "Chart Tools Modern Organization",
                list2.elements())
        );

        // GC properties
        this.gcSettings = new GCProperties();
        // The standby handler follows this property from before loadSettings applies the stored values.
        Property property = properties.getProperty("Allow standby");
        property.addChangeListener(StandbyHandler.getInstance().getStandbyToken());

        // Must run after every property is registered, because loadSettings looks properties up by
        // name for its migrations.
        this.loadSettings();

        // Looked up in every case, but its value is read only when the gate is off, the only case
        // in which this property is registered.
        Property property1 = properties.getProperty("Used icons type");

        if (FeatureGate.isNewIconsEnabled())
            useModernIcons = IconConfig.getInstance().getIconsTypeEnum() == LayoutVersion.V2021;
        else
            useModernIcons = property1.getValue().equals("Modern");
    }

    /**
     * Applies stored values in two passes, the local file and then the server's cached copy, so
     * for a key present in both the server value is the later one applied. Any exception is
     * reported and the remaining steps are skipped.
     */
    private void loadSettings()
    {
        try {
            XmlFile settingsFile = new XmlFile(settingsPath);
            if (settingsFile.exists()) {
                XmlNode configuration = settingsFile.load();
                if (configuration != null) {
                    XmlNode properties = configuration.getChild("properties");
                    if (properties != null) {
                        // Only the first child of properties is used; its children are the stored
                        // properties. An empty properties element makes firstElement throw, and
                        // the outer catch reports it, which skips the server pass too.
                        XmlNode kind = (XmlNode) properties.getChildren().firstElement();
                        // Each flag starts true and is cleared when the file already holds the
                        // newer key, so migration runs only for files written before that key
                        // existed. The icon flag starts false whenever the new icons gate is on.
                        boolean doMigrate = true;
                        boolean doMigratePriceRepresentation = true;
                        boolean doMigrateIconsType = !FeatureGate.isNewIconsEnabled();

                        Iterator iterator = kind.getChildren().iterator();
                        while (iterator.hasNext()) {
                            XmlNode currentNode = (XmlNode) iterator.next();
                            String lastName = currentNode.getAttribute("name");
                            if ("Excel linking method".equals(lastName)) {
                                doMigrate = false;
                            } else if ("Price Representation".equals(lastName)) {
                                doMigratePriceRepresentation = false;
                            } else if ("Used icons type".equals(lastName))
                            {
                                doMigrateIconsType = false;
                            }
                        }

                        // Stored values are applied before the migrations so that the migrations
                        // read the stored older flags.
                        this.properties.setPropertyKind(kind);

                        // Example: a file with Use alternate DDE linking = true and no Excel
                        // linking method gives enabled = false and method 1. A stored false gives
                        // method 0.
                        if (doMigrate) {
                            Property ddeStatus = this.properties.getProperty("Use alternate DDE linking");
                            Property excelMethod = this.properties.getProperty("Excel linking method");
                            if (ddeStatus != null) {
                                Boolean enabled = !(Boolean)ddeStatus.getValue();
                                if (enabled)
                                    excelMethod.setValue(0);
                                else
                                    excelMethod.setValue(1);
                            }
                        }
                        // Example: Use Decimals For Price Representation = true maps to DECIMAL,
                        // anything else to LEGACY, and the enum's int code is stored in Price
                        // Representation.
                        if (doMigratePriceRepresentation)
                        {
                            Property decimalPriceRepresentation = this.properties.getProperty("Use Decimals For Price Representation");
                            Property priceRepresentation = this.properties.getProperty("Price Representation");
                            if (decimalPriceRepresentation != null) {
                                PriceRepresentation priceRepr = PriceRepresentation.LEGACY;
                                if ((Boolean) decimalPriceRepresentation.getValue()) {
                                    priceRepr = PriceRepresentation.DECIMAL;
                                }
                                priceRepresentation.setValue(PriceRepresentation.toInt(priceRepr));
                            }
                        }

                        if (doMigrateIconsType)
                        {
                            migrateIconsType();
                        }
                    }
                    // Logs the timestamp property as it stands after the local file pass.
                    ConsoleLogger.println("Initializing property: " + this.properties.getProperty("Use Local Timestamp"));
                    // The GC settings sit beside properties in the same file and are loaded only
                    // when that file was read.
                    loadGcNode(configuration);
                }
            }

            // The server's cached copy is read even when no local file exists.
            XmlNode response = ServerAPI.getInstance().getCachedSetting("general_settings.xml", false);

            if (response != null) {
                try {
                    // Each row pairs the name the properties use with an older spelling. When the
                    // response lacks the first name but has the second, the value is copied under
                    // the first. For example, a response with only Trim serial months = true also
                    // gets Trim Serial Months = true. An existing first-name attribute is never
                    // overwritten.
                    String[][] list = new String[][]      // current and former property key names
                    {
                        { "Open Office Path",
                          "Open office path"
                        },
                        { "Use Local Timestamp",
                          "Use local timestamp"
                        },
                        { "Trim Serial Months",
                          "Trim serial months"
                        },
                        { "Set Contract as Link-Workspace Name",
                          "Set contract as link-workspace name"
                        },
                    };

                    for (int t = 0; t < list.length; ++t) {
                        String oldName = list[t][0];
                        String newName = list[t][1];
                        String value = null;
                        if (response.getAttribute(oldName) == null) {
                            value = response.getAttribute(newName);
                            if (value != null)
                                response.setAttribute(oldName, value);
                        }
                    }

                    // The first child named Enable Web API is renamed to Enable Extensions API and
                    // given a port attribute holding the text Extensions API port. The loop stops
                    // after that one node.
                    for (Iterator i = response.getChildren().iterator(); i.hasNext(); ) {
                        XmlNode node = (XmlNode)i.next();

                        String name = node.getAttribute("name");
                        if ("Enable Web API".equals(name)) {
                            node.setAttribute("name", "Enable Extensions API");
                            node.setAttribute("port", "Extensions API port");
                            break;
                        }
                    }
                }
                catch (Throwable error) {
                    // A failure while patching names is reported, but the response is still
                    // applied below.
                    ErrorReporter.report(error, getClass(), "patch the general settings for the property names equivalent");
                }


                properties.setPropertyKind(response);
                // The response is released once its values have been applied.
                response.release();
            }
            
            FontFactory.logGeneralFontSize(ConfigAction.LOAD);
        } catch (Throwable error) {
            ErrorReporter.report(error, GeneralSettings.class, "load settings");
        }
    }
    
    /**
     * Runs only when the new icons gate is off and the stored file lacks Used icons type. An SVG
     * flag of true maps to Modern; false maps to the legacy layout value.
     */
    private void migrateIconsType() {
        Property svg = properties.getProperty("Use the SVG version icons");
        Property iconsType = properties.getProperty("Used icons type");
        
        if (svg != null)
        {
            LayoutVersion type = LayoutVersion.LEGACY;
            
            if ((boolean)svg.getValue())
                iconsType.setValue("Modern");
            else
                iconsType.setValue(type.getValue());
        }
    }

    /**
     * Writes the local file and sends the listed subset to the server.
     */
    public void save()
    {
        applySettings(true);
    }

    /**
     * Writes the local file only; the server copy and the timestamp mode are left as they were.
     */
    public void apply()
    {
        applySettings(false);
    }

    /**
     * An exception anywhere is reported and the remaining steps are skipped, so a failed local
     * write also prevents the server send.
     */
    private void applySettings(boolean doSaveToServer)
    {
        try
        {
            if (!FeatureGate.isNewIconsEnabled())
                useModernIcons = properties.getProperty("Used icons type").getValue().equals("Modern");

            // Pushes the header filter choice to FilterHeaderSettings before persisting.
            Boolean isEqual = (Boolean)properties.getProperty("User modern table header filters").getValue();
            FilterHeaderSettings.getInstance().setHeaderVersionEnabled(isEqual);

            // Save settings to the local settings file
            XmlNode root = new XmlNode("general_settings");
            // The local layout is a general_settings root with a properties child wrapping all
            // properties and a gc_properties sibling; loadSettings reads this same layout.
            XmlNode properties = new XmlNode("properties");
            properties.addChild(this.properties.getPropertyKind());
            root.addChild(properties);

            this.saveGcNode(root);
            XmlFile file = new XmlFile(settingsPath);
            file.save(root);

            if (doSaveToServer)
            {
                // Send copy of required settings to server
                PropertyGroup group = new PropertyGroup();
                PropertyFactory factory = PropertyFactory.getInstance();
                // Each listed property is copied into a fresh group, so the server receives only
                // these keys and none of the local-only ones.
                for (int t = 0; t < settingNames.length; ++t) {
                    String propName = settingNames[t];
                    Property prop = this.properties.getProperty(propName);
                    Property copy = factory.copyProperty(prop);
                    group.getChangeListener().visit(copy);
                }

                XmlNode settings = group.getModel().getPropertyKind();
                ServerAPI.getInstance().sendCachedRequest("general_settings.xml", settings);
                // The temporary group and the built node are both released after sending.
                group.release();
                settings.release();

                // The timestamp mode is refreshed only here, so apply alone leaves
                // getTimestampMode on its previous value.
                this.updateTimestampMode();
            }
            
            FontFactory.logGeneralFontSize(ConfigAction.APPLY);
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, GeneralSettings.class, "save settings");
        }
    }

    public PropertyContainer getProperties()
    {
        return this.properties;
    }

    /**
     * Returns null for an unregistered name, such as the icon properties while the new icons gate
     * is on.
     */
    public Object getValue(String propName)
    {
        Property p = this.properties.getProperty(propName);

        if (p == null)
        {
            return null;
        }

        return p.getValue();
    }

    /**
     * An unregistered name is ignored without any report.
     */
    public void setValue(String propName, Object propValue)
    {
        Property p = this.properties.getProperty(propName);
        if (p == null) return;

        p.setValue(propValue);
    }
    /**
     * Fractional pricing always disables implied decimals; the property is read only when pricing
     * is not fractional.
     */
    public boolean isImpliedDecimalsEnabled()
    {
        return !PriceConverter.isFractional() &&
               (Boolean)this.properties.getProperty("Use Implied Decimals for Price Entry").getValue();
    }

    public boolean isPriceConfirmationEnabled()
    {
        return (Boolean)this.properties.getProperty("Display confirmation when price adjusted with implied decimals")
                                       .getValue();
    }

    /**
     * Any value other than the exact append text, including the default insert text, gives false.
     * A failure is reported and also gives false.
     */
    public boolean isImpliedDecimalsAppend()
    {
        try
        {
            String impliedPrice = (String)properties.getProperty("Implied Price by").getValue();
            return impliedPrice.equals("Implied Decimals with Append") ? true : false;
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, this.getClass());
        }

        return false;
    }

    public boolean isAutocompleteEnabled()
    {
        return (Boolean)properties.getProperty("Enable autocomplete for filters").getValue();
    }
    
    public boolean isLoadAllOptionTypes()
    {
        return (Boolean)properties.getProperty("Load All Option Types").getValue();
    }

    public boolean isShadeFrameOnDisconnect()
    {
        return (Boolean)properties.getProperty("Shade frame when server disconnects").getValue();
    }

    /**
     * The LEGACY start value is always replaced by fromInt of the stored int.
     */
    public PriceRepresentation getPriceRepresentation()
    {
        PriceRepresentation priceRepresentation = PriceRepresentation.LEGACY; // the default value

        int priceRepresentationPropertyValue = (Integer) this.properties.getProperty("Price Representation").getValue();

        priceRepresentation = PriceRepresentation.fromInt(priceRepresentationPropertyValue);

        return priceRepresentation;
    }

    public Boolean isModernTableHeaderFilters()
    {
        return (Boolean)this.properties.getProperty("User modern table header filters").getValue();
    }

    /**
     * True when the default email is not used, the inverse of the stored flag.
     */
    public Boolean isCustomEmail() {
        return !(Boolean)this.properties.getProperty("Use the default email").getValue();
    }

    public boolean isChartToolsModern() {
        String config = (String)properties.getProperty("Chart Tools Organization").getValue();
        return "Chart Tools Modern Organization".equals(config);
    }

    /**
     * Logs only when the mode flips between EXCHANGE and LOCAL; the first call, with the mode
     * still null, sets it without logging. Example: the flag is true while the mode is EXCHANGE,
     * so the change is logged and the mode becomes LOCAL.
     */
    public void updateTimestampMode() {
        boolean localTimeEnabled = (Boolean)properties.getProperty("Use Local Timestamp").getValue();
        if (localTimeEnabled && timestampMode == TimeBasis.EXCHANGE ||
                !localTimeEnabled && timestampMode == TimeBasis.LOCAL)
            ConsoleLogger.println("Property updated: " + properties.getProperty("Use Local Timestamp"));
        if (localTimeEnabled)
            timestampMode = TimeBasis.LOCAL;
        else
            timestampMode = TimeBasis.EXCHANGE;
    }

    /**
     * Set on first read if save has not yet run.
     */
    public TimeBasis getTimestampMode() {
        if (timestampMode == null)
            updateTimestampMode();
        return timestampMode;
    }

    public GCProperties getGcSettings() {
        return gcSettings;
    }

    /**
     * A failure here is reported and swallowed, so the properties are still written without the GC
     * node.
     */
    private void saveGcNode(XmlNode root)
    {
        try
        {
            XmlNode gcNode = new XmlNode("gc_properties");
            this.gcSettings.saveToXML(gcNode);
            root.addChild(gcNode);
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "CVSGeneralSettings.saveGCNodeToXML() - ");
        }
    }

    /**
     * A missing gc_properties element leaves the GC settings as they were; errors are reported and
     * swallowed.
     */
    private void loadGcNode(XmlNode root)
    {
        try
        {
            XmlNode gcNode = root.getChild("gc_properties");
            if (gcNode != null)
            {
                this.gcSettings.loadFromXML(gcNode);
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass(), "CVSGeneralSettings.loadGCNodeFromXML() - ");
        }
    }

    /**
     * A stored value matching none of the modes makes all three checks return false.
     */
    public boolean isDefaultAutoArrange() {
        return AutoArrangeMode.DEFAULT_AUTO_ARRANGE.getValue()
                .equals(properties.getProperty("Workspaces Auto Arrange Option").getValue().toString());
    }

    public boolean isKeepAspectRatio() {
        return AutoArrangeMode.KEEP_ASPECT_RATIO.getValue()
                .equals(properties.getProperty("Workspaces Auto Arrange Option").getValue().toString());
    }

    public boolean isChooseAutoArrange() {
        return AutoArrangeMode.CHOOSE_AUTO_ARRANGE.getValue()
                .equals(properties.getProperty("Workspaces Auto Arrange Option").getValue().toString());
    }
}
