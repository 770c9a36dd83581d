/*
 * Reads the GUI settings XML into a lazily created singleton and answers the rest of the program's
 * questions about product identity, version strings, language and startup options through static
 * accessors. loadConfig loads config_gui.xml, overlays the attributes of config_gui_local.xml
 * unless running as console or servlet, copies each recognised attribute into a Settings object,
 * and then maps the client attribute to a numeric product type and an edition mode. getInstance
 * runs loadConfig on first use, so nearly every static getter can trigger the file load. Version
 * type, platform type, build type and language live in static fields apart from the singleton, so
 * reset does not clear them. The startup-option setters change the in-memory value and then
 * persist it to both settings files.
 */
package CVS;

import CVS.ComponentsV2.FontFactory;
import CVS.i18n.Messages;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds one Settings object per load plus lazily built contact, sender and language helpers.
 * Everything else is derived on demand from Settings or from the static fields further down.
 */
public class ProductConfig {
    /**
     * Volatile so that the double-checked test in getInstance never sees a partly published
     * object. loadConfig also replaces it directly.
     */
    private static volatile ProductConfig instance = null;
    /**
     * Built lazily by getConnection, or replaced by setConnection. It stays null while neither an
     * email nor a phone can be found, so the lookup runs again on the next call.
     */
    private ConnectionInfo connection = null;

    /**
     * A null argument keeps the matching value of the current connection, which getConnection may
     * first build from settings. An empty string is not treated as missing here and replaces the
     * old value, unlike in setBrand.
     */
    public void setConnection(String email, String phone) {
        ConnectionInfo current = getConnection();
        if (current != null) {
            if (email == null) {
                email = current.getEmail();
            }
            if (phone == null) {
                phone = current.getPhone();
            }
        }

        connection = new ConnectionInfo(this, email, phone);
    }

    /**
     * Lookup order is the settings first, then the ClientInfo registered for the current product
     * type, chosen separately for each of the two values. For example, with only supportPhone in
     * the XML, the phone comes from settings and the email from ClientInfo, if it has one. A
     * connection is cached once either value is non-null.
     */
    public ConnectionInfo getConnection() {
        if (connection == null) {
            String email = null;
            String phone = null;
            if( settings != null ) {
                // settings.proxyPort holds the supportEmail attribute and settings.configPath
                // holds supportPhone, as loadConfig stores them.
                email = settings.proxyPort;
                phone = settings.configPath;
            }
            // getProductType goes through getInstance. On an instance that is not the singleton,
            // it therefore reads the singleton's product type.
            ClientInfo clientInfo = ClientInfo.fromId(getProductType());
            if (clientInfo != null) {
                if (email == null) {
                    email = clientInfo.getEmail();
                }

                if (phone == null) {
                    phone = clientInfo.getPhone();
                }
            }
            if (email != null || phone != null) {
                connection = new ConnectionInfo(this, email, phone);
            }
        }

        return connection;
    }

    /**
     * Sender identity. Built lazily by getBrand or replaced by setBrand.
     */
    private ClientEntry brand = null;
    /**
     * Created on first use by getLanguageManager. resetLanguageManager replaces it.
     */
    private LanguageLoader languages;
    /**
     * Filled only by loadConfig. Its field names do not match the XML attribute names, so
     * loadConfig is the only place that shows which attribute lands in which field.
     */
    private Settings settings;

    /**
     * A null or empty email falls back to the current connection's email, and stays as given when
     * there is none. A null or empty second value falls back to the product display name.
     * setEmailSender passes its name argument through as this second value.
     */
    public void setBrand(String email, String phone) {
        if (email == null || (email != null && email.equals(""))) {
            ConnectionInfo current = getConnection();
            if (current != null && current.getEmail() != null) {
                email = current.getEmail();
            }
        }

        if (phone == null || (phone != null && phone.equals(""))) {
            phone = getProductDisplayName();
        }

        brand = new ClientEntry(this, email, phone);
    }

    /**
     * The customer support contact and the email sender the server sends at login; the same as
     * setConnection and setBrand.
     */
    public void setCustomerSupport(String email, String phone) {
        setConnection(email, phone);
    }

    public void setEmailSender(String email, String name) {
        setBrand(email, name);
    }

    /**
     * getProductDisplayName never returns null, so the brand is cached exactly when the connection
     * has a non-null email. Otherwise it stays null and is retried on every call.
     */
    public ClientEntry getBrand() {
        if (brand == null) {
            String email = null;
            String phone = null;
            ConnectionInfo current = getConnection();
            if (current != null && current.getEmail() != null) {
                email = current.getEmail();
            }
            phone = getProductDisplayName();

            if (email != null && phone != null) {
                brand = new ClientEntry(this, email, phone);
            }
        }

        return brand;
    }

    /**
     * Private, so instances are created only inside loadConfig, each one owning the Settings it
     * was given.
     */
    private ProductConfig(Settings settings) {
        super();
        this.settings = settings;
    }

    /**
     * Builds a new singleton every time it is called, even when one exists. Callers holding the
     * old instance keep the old settings. When the settings file is missing or cannot be read,
     * every Settings field keeps its default and the client code stays at its built-in default.
     */
    public static ProductConfig loadConfig() {
        // Clearing first means getInstance, called by code that runs during the load, such as
        // getProductDisplayName, starts a nested load instead of reading stale settings.
        if (instance != null) {
            reset();
        }

        // The built-in default client code matches none of the branches below, so it ends up as
        // product type 4 with edition mode 1.
        String productNameStr = "QST";
        Settings settings = new Settings();

        // The node already carries any local overrides, so every attribute read below prefers
        // config_gui_local.xml.
        final XmlNode node = loadSettingsXml();
        if (node != null) {
            String attrName;

            attrName = node.getAttribute("client");
            if (attrName != null) {
                productNameStr = attrName;
            }

            attrName = node.getAttribute("title");
            if (attrName != null) {
                settings.proxyHost = attrName;
            }

            attrName = node.getAttribute("supportEmail");
            if (attrName != null) {
                settings.proxyPort = attrName;
            }

            attrName = node.getAttribute("supportPhone");
            if (attrName != null) {
                settings.configPath = attrName;
            }

            attrName = node.getAttribute("oeVendor");
            if (attrName != null) {
                settings.defaultProduct = attrName;
            }

            // noNamed drives isNoNamed, which switches the display name to the demo text and
            // blanks the contact message.
            attrName = node.getAttribute("noNamed");
            if (attrName != null) {
                settings.autoLogin = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableJDIC");
            if (attrName != null) {
                settings.showSplash = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableJFX");
            if (attrName != null) {
                settings.debugMode = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableGroupAccounts");
            if (attrName != null) {
                settings.offline = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableResourceEditor");
            if (attrName != null) {
                settings.verbose = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableLanguageSelection");
            if (attrName != null) {
                settings.safeMode = Boolean.parseBoolean(attrName);
            }

            // An unknown locale string gives null from parseLanguage, and setLanguage ignores
            // null. A known one also clears the message and font caches and writes the language
            // back to the settings files.
            attrName = node.getAttribute("language");
            if (attrName != null) {
                setLanguage(parseLanguage(attrName));
            }

            // Integer.parseInt throws NumberFormatException on a non-numeric value. Nothing here
            // catches it, so the exception leaves loadConfig.
            attrName = node.getAttribute("ddeUpdateInterval");
            if (attrName != null) {
                settings.theme = Integer.parseInt(attrName);
            }

            attrName = node.getAttribute("enableVideoHelp");
            if (attrName != null) {
                settings.useProxy = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableInstancesMonitor");
            if (attrName != null) {
                settings.testMode = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableLiveHelp");
            if (attrName != null) {
                settings.compactLayout = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("defaultFirmId");
            if (attrName != null) {
                settings.appTitle = attrName;
            }

            // With no defaultOEFirmId, the OE firm id copies the default firm id, which is itself
            // null when defaultFirmId is also absent.
            attrName = node.getAttribute("defaultOEFirmId");
            if (attrName != null) {
                settings.company = attrName;
            } else {
                settings.company = settings.appTitle;
            }

            // A value that matches none of the three platform values leaves the static
            // platformType as it was before this load. Only a missing attribute resets it to
            // desktop, through setPlatformType(null).
            attrName = node.getAttribute("platform");
            if (attrName != null) {
                if (attrName.equals(PlatformType.PLATFORM_TYPE_DESKTOP.getValue())) {
                    setPlatformType(PlatformType.PLATFORM_TYPE_DESKTOP);
                }
                if (attrName.equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue())) {
                    setPlatformType(PlatformType.PLATFORM_TYPE_MOBILE);
                }
                if (attrName.equals(PlatformType.PLATFORM_TYPE_ONLINE.getValue())) {
                    setPlatformType(PlatformType.PLATFORM_TYPE_ONLINE);
                }
            } else {
                setPlatformType((PlatformType)null);
            }

            attrName = node.getAttribute("areStocksOnDedicatedServer");
            if (attrName != null) {
                settings.tradingEnabled = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("areDoMOnDedicatedServer");
            if (attrName != null) {
                settings.demoMode = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("isCQGServerEnabled");
            if (attrName != null) {
                settings.silent = Boolean.parseBoolean(attrName);
            }

            // When the XML gives no value, five client codes default to true and every other code
            // to false. These defaults apply only when a settings file was loaded; with no file,
            // Settings keeps its own default.
            attrName = node.getAttribute("enableSplashScreenAtStartup");
            if (attrName != null) {
                settings.allowMultipleInstances = Boolean.parseBoolean(attrName);
            } else {
                if (productNameStr.equals("LINN")
                        || productNameStr.equals("QTP")
                        || productNameStr.equals("CFAX")
                        || productNameStr.equals("LFT")
                        || productNameStr.equals("LGP")) {
                    settings.allowMultipleInstances = true;
                } else {
                    settings.allowMultipleInstances = false;
                }
            }

            // Same scheme as above: three client codes default to true when the attribute is
            // absent.
            attrName = node.getAttribute("enableFutureslineAtStartup");
            if (attrName != null) {
                settings.autoUpdate = Boolean.parseBoolean(attrName);
            } else {
                if (productNameStr.equals("LGP")
                        || productNameStr.equals("LFT")
                        || productNameStr.equals("IRA")) {
                    settings.autoUpdate = true;
                } else {
                    settings.autoUpdate = false;
                }
            }

            attrName = node.getAttribute("enableQuotesMonitoring");
            if (attrName != null) {
                settings.showToolbar = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableOEApiMonitoring");
            if (attrName != null) {
                settings.confirmOrders = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableGiveUpOrders");
            if (attrName != null) {
                settings.remoteControl = Boolean.parseBoolean(attrName);
            }

            attrName = node.getAttribute("enableDDF");
            if (attrName != null) {
                settings.saveOnExit = Boolean.parseBoolean(attrName);
            }

            // quotesVersion is stored in settings.userName, which getQuotesVersion reads with a
            // fallback of "2.0".
            attrName = node.getAttribute("quotesVersion");
            if (attrName != null) {
                settings.userName = new String(attrName);
            }

            // getCode returns each child's element name, so each child element under RANFirmsId
            // contributes its name, in document order. With no children, settings.arguments is
            // left as it was and getRanFirmIds returns that value.
            final XmlNode node_RANFirmsId = node.getChild("RANFirmsId");
            if (node_RANFirmsId != null) {
                final Vector children = node_RANFirmsId.getChildren();
                if (children != null) {
                    if (children.size() > 0) {
                        settings.arguments = new String[children.size()];
                        for (int i = 0; i < children.size(); i++) {
                            XmlNode xmlNode = (XmlNode) children.elementAt(i);
                            settings.arguments[i] = xmlNode.getCode();
                        }
                    }
                }
            }

            // Only direct children named banner with non-empty text become entries. Their optional
            // link child sets the target and the flag.
            final Vector children = node.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode xmlNode = (XmlNode) children.elementAt(i);
                    if (xmlNode.getCode() != null && xmlNode.getCode().equals("banner")) {
                        String value = xmlNode.getValue();
                        if (value != null && value.length() > 0) {
                            NamedEntry entry = new NamedEntry(value);
                            XmlNode node_link = xmlNode.getChild("link");
                            if (node_link != null) {
                                // A linkToMySubscription value of true, in any letter case,
                                // replaces the link text with the fixed marker my_subscription.
                                value = node_link.getAttribute("linkToMySubscription");
                                if (value != null && value.equalsIgnoreCase("true"))
                                    entry.url = "my_subscription";
                                else
                                    entry.url = node_link.getValue();
                                // A value of true for appendUNAndPW, in any letter case, sets the
                                // flag. Any other value leaves the entry's default.
                                value = node_link.getAttribute("appendUNAndPW");
                                if (value != null && value.equalsIgnoreCase("true"))
                                    entry.flagged = true;
                            }
                            // Banners go into settings.languageList, which
                            // getAvailableLanguagesList exposes as a view.
                            settings.languageList.add(entry);
                        }
                    }
                }
            }
        }

        // The client code is stored as read, so getClientCode returns the XML value even for codes
        // that fall to the default branch.
        settings.productName = productNameStr;

        // client code -> product type and edition mode
        if (productNameStr.equals("IRA")) {
            // Each branch sets retryCount, which getProductType returns as the product type, and
            // maxConnections, which getEditionMode returns as the edition mode. Every branch then
            // builds the singleton from the same settings.
            settings.retryCount = 1;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("LINN")) {
            settings.retryCount = 2;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("QTP")) {
            settings.retryCount = 3;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("CFAX")) {
            settings.retryCount = 20;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("CDT")) {
            settings.retryCount = 5;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ADM")) {
            settings.retryCount = 6;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("MOE")) {
            settings.retryCount = 36;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("RCD")) {
            settings.retryCount = 9;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("DRM")) {
            settings.retryCount = 11;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("DWO")) {
            settings.retryCount = 10;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("CYT")) {
            settings.retryCount = 15;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("DEV")) {
            // The only branch with edition mode -1. getProductDisplayName then appends a
            // development suffix to the type-4 name.
            settings.retryCount = 4;
            settings.maxConnections = -1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ACE")) {
            settings.retryCount = 7;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ADV")) {
            settings.retryCount = 12;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("OPT")) {
            settings.retryCount = 30;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("LFT")) {
            settings.retryCount = 25;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("LGP")) {
            settings.retryCount = 8;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("PFG")) {
            settings.retryCount = 16;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("FLT")) {
            settings.retryCount = 17;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("RBC")) {
            settings.retryCount = 13;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("GEM")) {
            settings.retryCount = 14;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("LDC")) {
            settings.retryCount = 18;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("CME")) {
            settings.retryCount = 19;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("GCC")) {
            settings.retryCount = 33;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("VIS")) {
            settings.retryCount = 21;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("VEL")) {
            settings.retryCount = 23;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("FCS")) {
            settings.retryCount = 22;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("STXSG")) {
            settings.retryCount = 53;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ATR")) {
            settings.retryCount = 24;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("DST")) {
            settings.retryCount = 26;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("MST")) {
            settings.retryCount = 27;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("SPT")) {
            settings.retryCount = 28;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("STF")) {
            settings.retryCount = 31;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("PTP")) {
            settings.retryCount = 32;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ASV")) {
            settings.retryCount = 34;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("ATI")) {
            settings.retryCount = 35;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("NTD")) {
            settings.retryCount = 54;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("WCT")) {
            settings.retryCount = 37;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("BDC")) {
            settings.retryCount = 38;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("TAF")) {
            settings.retryCount = 39;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("CIMB")) {
            settings.retryCount = 40;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("MIB")) {
            settings.retryCount = 41;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("AFN")) {
            settings.retryCount = 42;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("FDRM")) {
            settings.retryCount = 43;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("IPS")) {
            settings.retryCount = 44;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("OKA")) {
            settings.retryCount = 45;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("RHB")) {
            settings.retryCount = 46;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("UOBKH")) {
            settings.retryCount = 47;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("NZX")) {
            settings.retryCount = 48;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("BMY")) {
            settings.retryCount = 49;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("MDR")) {
            settings.retryCount = 50;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("HLIB")) {
            settings.retryCount = 51;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("KFSB")) {
            settings.retryCount = 52;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else if (productNameStr.equals("PUBLIC_WEBSITE")) {
            settings.retryCount = 29;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        } else {
            // Unknown codes, the built-in default code included, share product type 4 with the DEV
            // branch but get edition mode 1, which is how the two are told apart.
            settings.retryCount = 4;
            settings.maxConnections = 1;
            instance = new ProductConfig(settings);
        }

        // The static field is returned, so getInstance sees the same object it would read after
        // the assignment.
        return instance;
    }

    /**
     * Double-checked locking on the class, which works only because instance is volatile.
     * loadConfig assigns instance itself, and the outer assignment stores the same object again.
     */
    public static ProductConfig getInstance() {
        if (instance == null) {
            synchronized (ProductConfig.class) {
                if (instance == null) {
                    instance = loadConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton so that the next getInstance reloads from disk. The static version,
     * platform, build and language fields are not touched.
     */
    public static void reset() {
        instance = null;
    }

    // "." + build number, or "" when the build number is 0
    private static String buildSuffix() {
        // getBuildNumber always returns 0, so this always yields the empty string and
        // getFullVersion equals the build version alone.
        int buildN = getBuildNumber();
        if (buildN == 0) {
            return "";
        } else {
            return "." + buildN;
        }
    }

    public static String getFullVersion() {
        return getBuildVersion() + buildSuffix();
    }

    /**
     * Builds the identifier from the full version, a suffix chosen by BuildType ordinal, the OS
     * suffix and the JVM bitness suffix. For example, ordinal 2 on 64-bit Linux gives the version
     * followed by -WEB-L-J64. Ordinal 0 and any ordinal above 4 add no type suffix.
     */
    public static String getBuildId() {
        String val = getFullVersion();
        switch (getBuildType().ordinal()) {
            case 1:
                val += "-EX";
                break;
            case 2:
                val += "-WEB";
                break;
            case 3:
                val += "-I4J";
                break;
            case 4:
                val += "-ECL";
                break;
            default:
                break;
        }
        val += getOsSuffix();
        val += getJavaBitSuffix();
        return val;
    }

    /**
     * Windows gets -W32 or -W64, Linux -L, and Mac -M or -MARM. Any other detected OS adds
     * nothing.
     */
    private static String getOsSuffix() {
        switch (OperatingSystem.detect()) {
            case WINDOWS:
                return "-W" + getWindowsBitness();
            case LINUX:
                return "-L";
            case MAC:
                return "-M" + getMacArchSuffix();
            default:
                return "";
        }
    }

    /** Returns "ARM" on aarch64, "" otherwise. */
    private static String getMacArchSuffix() {
        final String arch = System.getProperty("os.arch");
        if ("aarch64".equals(arch)) return "ARM";
        return "";
    }

    private static String getWindowsBitness() {
        // Windows sets PROCESSOR_ARCHITEW6432 for a 32-bit process on a 64-bit system, so its
        // presence alone means 64-bit Windows. Otherwise the JVM bitness test decides.
        final String processorArchiW6432 = System.getenv("PROCESSOR_ARCHITEW6432");
        if (processorArchiW6432 != null) {
            return "64";
        }

        if (is64Bit()) {
            return "64";
        }

        return "32";
    }

    /**
     * Reports the JVM by the same test as is64Bit, so a 32-bit JVM on 64-bit Windows gives
     * -W64-J32.
     */
    private static String getJavaBitSuffix() {
        if (is64Bit()) {
            return "-J64";
        } else {
            return "-J32";
        }
    }

    private static boolean is64Bit() {
        // The 4L keeps the product in long arithmetic, because 4*1024*1024*1024 in int overflows
        // to 0. The threshold is 4,294,967,296 bytes. A maximum heap at or above it counts as a
        // 64-bit JVM; below it, the result depends only on whether os.arch contains "64".
        long ramOverhead = 4L*1024*1024*1024;
        if (CVS.util.MemoryTool.getMaxMemory() < ramOverhead) {
            final String property = System.getProperty("os.arch");
            return property.contains("64");
        }
        return true;
    }

    public static String getApiVersion() {
        return "1.0.0";
    }

    public static String getSchemaVersion() {
        return "3.0";
    }

    /**
     * Falls back to the same "2.0" that getDefaultQuotesVersion returns when the XML had no
     * quotesVersion attribute.
     */
    public static String getQuotesVersion() {
        final ProductConfig productConfig = ProductConfig.getInstance();
        return productConfig.settings.userName == null ? "2.0" : productConfig.settings.userName;
    }

    public static String getDefaultQuotesVersion() {
        return "2.0";
    }

    /**
     * The protocol versions sent at login, as MdpConnection's login sends them.
     */
    public static String getNewsProtocol() {
        return getSchemaVersion();
    }

    /**
     * Uses the fixed default, so the quotesVersion attribute never changes the charts protocol.
     */
    public static String getChartsProtocol() {
        return getDefaultQuotesVersion();
    }

    public static String getQuotesProtocol() {
        return getQuotesVersion();
    }

    private static String getBuildVersion() {
        return "2026.09.2";
    }

    /**
     * Fixed at 0, which makes buildSuffix always empty.
     */
    private static int getBuildNumber() {
        return 0;
    }

    /**
     * Process-wide and independent of the singleton. It gates the display-name suffix and whether
     * settings are stored at all.
     */
    private static VersionType versionType = VersionType.VERSION_TYPE_UNKNOWN;

    public static VersionType getVersionType() {
        return versionType;
    }

    /**
     * A null argument is stored as VERSION_TYPE_UNKNOWN, so the field is never null.
     */
    public static void setVersionType(VersionType versionType) {
        if (versionType == null) {
            versionType = VersionType.VERSION_TYPE_UNKNOWN;
        }

        ProductConfig.versionType = versionType;
    }

    /**
     * isDevel, isTest and isDevelOrTest read the static version type and never touch the singleton
     * or the settings files.
     */
    public static boolean isDevel() {
        final VersionType versionType = getVersionType();

        return versionType == VersionType.VERSION_TYPE_DEVEL;
    }

    public static boolean isTest() {
        final VersionType versionType = getVersionType();

        return versionType == VersionType.VERSION_TYPE_TEST;
    }

    public static boolean isDevelOrTest() {
        return isDevel() || isTest();
    }

    /**
     * Defaults to desktop. setPlatformType replaces null with desktop, so the field is never null.
     */
    private static PlatformType platformType = PlatformType.PLATFORM_TYPE_DESKTOP;

    public static PlatformType getPlatformType() {
        return platformType;
    }

    /**
     * Package-private. loadConfig is the caller shown, and it passes null when the platform
     * attribute is absent.
     */
    static void setPlatformType(PlatformType platformType) {
        if (platformType == null) {
            platformType = PlatformType.PLATFORM_TYPE_DESKTOP;
        }

        ProductConfig.platformType = platformType;
    }

    /**
     * Read by getBuildId through its ordinal. setBuildType keeps it non-null.
     */
    private static BuildType buildType = BuildType.BUILD_TYPE_UNKNOWN;

    public static BuildType getBuildType() {
        return buildType;
    }

    /**
     * A null argument is stored as BUILD_TYPE_UNKNOWN, which keeps getBuildType().ordinal() in
     * getBuildId from failing.
     */
    static void setBuildType(BuildType buildType) {
        if (buildType == null) {
            buildType = BuildType.BUILD_TYPE_UNKNOWN;
        }

        ProductConfig.buildType = buildType;
    }

    /**
     * The accessors from here to getDefaultOEFirmId each read one Settings field that loadConfig
     * filled from the attribute their name suggests. For example, enableVideoHelp is held in
     * useProxy and ddeUpdateInterval in theme.
     */
    public static boolean isVideoHelpEnabled() {
        return ProductConfig.getInstance().settings.useProxy;
    }

    public static int getDdeUpdateInterval() {
        return ProductConfig.getInstance().settings.theme;
    }

    public static boolean isResourceEditorEnabled() {
        return ProductConfig.getInstance().settings.verbose;
    }

    public static boolean areStocksOnDedicatedServer() {
        return ProductConfig.getInstance().settings.tradingEnabled;
    }

    public static boolean areDoMOnDedicatedServer() {
        return ProductConfig.getInstance().settings.demoMode;
    }

    public static boolean isInstancesMonitorEnabled() {
        return ProductConfig.getInstance().settings.testMode;
    }

    public static boolean isLiveHelpEnabled() {
        return ProductConfig.getInstance().settings.compactLayout;
    }

    public static boolean isGiveUpOrdersEnabled() {
        return ProductConfig.getInstance().settings.remoteControl;
    }

    public static boolean isDDFEnabled() {
        return ProductConfig.getInstance().settings.saveOnExit;
    }

    /**
     * Returns the Settings array itself, so changes a caller makes to its elements are seen by
     * later callers. It holds whatever settings.arguments held when RANFirmsId had no children.
     */
    public static String[] getRanFirmIds() {
        return ProductConfig.getInstance().settings.arguments;
    }

    public static String getDefaultFirmId() {
        return ProductConfig.getInstance().settings.appTitle;
    }

    /**
     * Equals getDefaultFirmId when the XML had no defaultOEFirmId attribute.
     */
    public static String getDefaultOEFirmId() {
        return ProductConfig.getInstance().settings.company;
    }

    /**
     * Product type 1 gives gdl., 7 gives acei., and 12 or 30 gives ax. The five types of isEquotes
     * choose by parameter: GDL gives gdl., GHM gives ghm., and anything else, null included, gives
     * lin. All remaining types return null.
     */
    public static String getPackagePrefix(String parameter) {
        if (ProductConfig.getProductType() == 1) {
            return "gdl.";
        } else if (ProductConfig.getProductType() == 7) {
            return "acei.";
        } else if (ProductConfig.getProductType() == 12 || ProductConfig.getProductType() == 30) {
            return "ax.";
        } else if (isEquotes()) {
            if (parameter != null && parameter.equals("GDL")) {
                return "gdl.";
            }
            if (parameter != null && parameter.equals("GHM")) {
                return "ghm.";
            }
            return "lin.";
        } else {
            return null;
        }
    }

    /**
     * Same choice as getPackagePrefix except that types 12 and 30 give adv. instead of ax.
     */
    public static String getAdvPackagePrefix(String parameter) {
        if (ProductConfig.getProductType() == 1) {
            return "gdl.";
        } else if (ProductConfig.getProductType() == 7) {
            return "acei.";
        } else if (ProductConfig.getProductType() == 12 || ProductConfig.getProductType() == 30) {
            return "adv.";
        } else if (isEquotes()) {
            if (parameter != null && parameter.equals("GDL")) {
                return "gdl.";
            }
            if (parameter != null && parameter.equals("GHM")) {
                return "ghm.";
            }
            return "lin.";
        } else {
            return null;
        }
    }

    /**
     * Reads the noNamed attribute. It switches the display name to the demo text and makes
     * getContactUsMessage return an empty string.
     */
    public static boolean isNoNamed() {
        return ProductConfig.getInstance().settings.autoLogin;
    }

    /**
     * The number loadConfig chose from the client code. Most type checks in this class compare
     * against it.
     */
    public static int getProductType() {
        return ProductConfig.getInstance().settings.retryCount;
    }

    public static String getClientCode() {
        return ProductConfig.getInstance().settings.productName;
    }

    /**
     * True for product types 2, 3, 8, 20 and 25. The package prefix methods and isNotQtBased both
     * build on this set.
     */
    public static boolean isEquotes() {
        int productType = ProductConfig.getProductType();
        return productType == 3
                || productType == 20
                || productType == 2
                || productType == 25
                || productType == 8;
    }

    /**
     * True only for product types 1 and 14.
     */
    public static boolean isQtBased() {
        int productType = ProductConfig.getProductType();
        return productType == 1
                || productType == 14;
    }

    /**
     * True only for product types 19 and 33. isNotEquotes returns the negation of this test.
     */
    public static boolean isIraBased() {
        int productType = ProductConfig.getProductType();
        return productType == 19
                || productType == 33;
    }

    /**
     * True for the ten product types 39 to 47 and 49. Type 48 is not included.
     */
    public static boolean isAsianEdition(){
        int productType = ProductConfig.getProductType();
        return    (   productType == 42
                || productType == 40
                || productType == 39
                || productType == 41
                || productType == 43
                || productType == 45
                || productType == 44
                || productType == 46
                || productType == 47
                || productType == 49);
    }

    /**
     * Set by loadConfig to -1 or 1, and raised to 2 by refreshEditionMode for some types.
     */
    public static int getEditionMode() {
        return ProductConfig.getInstance().settings.maxConnections;
    }

    /**
     * Only product types 2, 3 and 20 are changed. Flag 16 is checked first, so a user with both
     * flags gets edition 1. With neither flag, the mode keeps its current value, usually 1 from
     * loadConfig. Call it after FeatureGate knows the flags so that isQtAgMode and the display
     * name reflect them.
     */
    public static void refreshEditionMode() {
        ProductConfig productConfig = getInstance();
        if ((productConfig.settings.retryCount == 2) ||
                (productConfig.settings.retryCount == 3) ||
                (productConfig.settings.retryCount == 20)) {
            if (FeatureGate.hasFlags(16)) {
                productConfig.settings.maxConnections = 1;
            } else if (FeatureGate.hasFlags(32)) {
                productConfig.settings.maxConnections = 2;   // QT-AG
            }
        }
    }

    /**
     * True only for product types 2, 3 and 20 once refreshEditionMode has set edition mode 2.
     */
    public static boolean isQtAgMode() {
        int productType = ProductConfig.getProductType();
        int editionMode = ProductConfig.getEditionMode();
        return (productType == 3 ||
                productType == 20 ||
                productType == 2) &&
                editionMode == 2;       // QT-AG
    }

    /**
     * Needs product type -1 with edition mode 3. loadConfig produces neither value, so this holds
     * only after other code has changed the settings.
     */
    public static boolean isInfolineDemo() {
        int productType = ProductConfig.getProductType();
        int editionMode = ProductConfig.getEditionMode();
        return productType == -1 &&
                editionMode == 3;
    }

    /**
     * Appends the version type's value to the display name unless noNamed is set or the type is
     * prod, preprod or unknown. For a devel build, the devel value is appended to the name.
     */
    public static String getDisplayNameWithVersion() {
        String value = getProductDisplayName();

        if (!isNoNamed() && (versionType != VersionType.VERSION_TYPE_PROD && versionType != VersionType.VERSION_TYPE_PREPROD && versionType != VersionType.VERSION_TYPE_UNKNOWN)) {
            value += versionType.getValue();
        }

        return value;
    }

    /**
     * Only product type 52 gets the trademark sign. For example, "XyzTM" has its last T at index 3
     * and its first M at index 4, giving "Xyz" + ™ + "" = "Xyz™". Any version suffix after the M
     * is kept.
     */
    public static String getDisplayNameTrademarked(){
        String displayName = getDisplayNameWithVersion();
        if (ProductConfig.getInstance().settings.retryCount == 52 &&
            displayName.contains("TM")) {
            displayName = displayName.substring(0, displayName.lastIndexOf("T")) + "\u2122"
                    + displayName.substring(displayName.indexOf("M")+1);
        }

        return displayName;
    }

    /**
     * The title attribute, held in proxyHost, wins over the per-type names. noNamed wins over
     * both. Product types with no case below, such as 0 and 29, keep the default name.
     */
    public static String getProductDisplayName() {
        final ProductConfig productConfig = ProductConfig.getInstance();

        if (isNoNamed()) {
            return "Demo Version";
        } else {
            String result = "TradeDesk";
            if (productConfig.settings.proxyHost != null) {
                result = productConfig.settings.proxyHost;
            } else {
                switch (productConfig.settings.retryCount) {
                    // Type -1 has two demo names: edition mode 3 selects one, and any other mode
                    // selects the other.
                    case -1:
                        if (productConfig.settings.maxConnections == 3) {
                            result = "Feedboard Demo";
                            break;
                        }
                        result = "Deskview Demo";
                        break;
                    case 1:
                        result = "Birchfield Charts";
                        break;
                    // Types 2 and 3 share one name, and edition mode 2 (set by refreshEditionMode)
                    // switches it to the Ag variant.
                    case 2:
                    case 3:
                        result = "Cedarline Plus";
                        if (productConfig.settings.maxConnections == 2) {
                            result = "Cedarline Ag";
                        }
                        break;
                    // Only the DEV code gives type 4 with edition mode -1, so the unknown-code
                    // default keeps the plain default name.
                    case 4:
                        if (productConfig.settings.maxConnections == -1) {
                            result += " Development";
                        }
                        break;
                    case 5:
                        result = "Dovecote ProTrader";
                        break;
                    case 6:
                        result = "Elmstead";
                        break;
                    case 7:
                        result = "Fernhill Trader Pro";
                        break;
                    case 8:
                        result = "Birchfield Trade Platform";
                        break;
                    case 9:
                        result = "Gorseway";
                        break;
                    case 10:
                        result = "Hawthorn PTS";
                        break;
                    case 11:
                        result = "Ivybridge Trading Platform";
                        break;
                    case 12:
                        result = "Juniper Pro Trader";
                        break;
                    case 13:
                        result = "Kestrel TradeDesk";
                        break;
                    case 14:
                        result = "Larchmont TradeDesk";
                        break;
                    case 15:
                        result = "Maplewood Pro";
                        break;
                    case 16:
                        result = "Nettlefield Direct";
                        break;
                    case 17:
                        result = "Elmstead for Oakley";
                        break;
                    case 18:
                        result = "TradeDesk Pinewood Edition";
                        break;
                    case 19:
                        result = "Quillfeed";
                        break;
                    case 20:
                        result = "Cedarline Plus Rowan Edition";
                        if (productConfig.settings.maxConnections == 2) {
                            result = "Cedarline Ag Rowan Edition";
                        }
                        break;
                    case 21:
                        result = "Spruce TradeDesk";
                        break;
                    case 22:
                        result = "TradeDesk Thornbury Edition";
                        break;
                    case 23:
                        result = "Umber TradeDesk";
                        break;
                    case 24:
                        result = "Valewood Carbon Platform";
                        break;
                    case 25:
                        result = "Willowmere Direct";
                        break;
                    case 26:
                        result = "Yarrow Trader";
                        break;
                    case 27:
                        result = "Zephyr Trader";
                        break;
                    case 28:
                        result = "Ashgrove Trader";
                        break;
                    case 30:
                        result = "Bramble Pro Trader";
                        break;
                    case 31:
                        result = "Clover Direct";
                        break;
                    case 32:
                        result = "Dunmore Trader Pro";
                        break;
                    case 33:
                        result = "Quillfeed Eastbay";
                        break;
                    case 34:
                        result = "Elderbank";
                        break;
                    case 35:
                        result = "Foxglove Trading";
                        break;
                    case 36:
                        result = "Glenrock";
                        break;
                    case 37:
                        result = "Hollybrook Trader";
                        break;
                    case 38:
                        result = "The Ironwood";
                        break;
                    case 39:
                        result = "Jasper Trader";
                        break;
                    case 40:
                        result = "Kinglet International";
                        break;
                    case 41:
                        result = "TradeDesk Lindenbay Edition";
                        break;
                    case 42:
                        result = "Mossgate Capital TradeDesk";
                        break;
                    case 43:
                        result = "TradeDesk Northfen Edition";
                        break;
                    case 44:
                        result = "Oakridge Securities";
                        break;
                    case 45:
                        result = "TradeDesk Pebblecove Edition";
                        break;
                    case 46:
                        result = "Quarrybank Futures - TradeDesk";
                        break;
                    case 47:
                        result = "RIVERTON FUTURES";
                        break;
                    case 48:
                        result = "Saltmarsh Quotes";
                        break;
                    case 49:
                        result = "TradeDesk Tidewater Edition";
                        break;
                    case 50:
                        result = "Upland Direct Pro";
                        break;
                    case 51:
                        result = "Verdant eFutures";
                        break;
                    case 52:
                        result = "Westbay TradeSummitTM";
                        break;
                    case 53:
                        result = "Thornbury SE Asia Edition";
                        break;
                    case 54:
                        result = "Wrenfield Trade";
                        break;
                    default:
                        break;
                }
            }

            return result;
        }

    }

    /**
     * isNoNamed runs first and loads the singleton, which is why instance can be read directly
     * below. The message text comes from the General bundle, and the sep option lets the template
     * insert line breaks. The result always starts with a line separator.
     */
    public static String getContactUsMessage() {
        if (isNoNamed()) {
            return "";
        } else {
            String separator = System.lineSeparator();
            String contact_us_message;

            HashMap<String, String> options = new HashMap<>(1);

            options.put("sep", System.lineSeparator());

            // Product type 4 picks one of two message keys depending on the FeatureGate flag.
            // Every other type uses the generic key.
            if (instance.settings.retryCount == 4) {
                if(FeatureGate.hasFlagNineNineTwo()){
                    contact_us_message = separator + Messages.getMessage("General", "contact_us_message_qst", options);
                }
                else{
                    contact_us_message = separator + Messages.getMessage("General", "contact_us_message_qst_no_oe", options);
                }
            } else {
                contact_us_message = separator + Messages.getMessage("General", "contact_us_message", options);
            }

            return contact_us_message;
        }
    }

    public static boolean isNotQtBased() {
        return !isEquotes();
    }

    /**
     * A view over the banner entries parsed by loadConfig, not over the languages that
     * getLanguages returns.
     */
    public static ObjectListView getAvailableLanguagesList() {
        return ProductConfig.getInstance().settings.languageList.getView();
    }

    /**
     * Process-wide, so it outlives reset and reloads. setLanguage is its only writer and never
     * stores null.
     */
    private static Language language = Language.LANGUAGE_EN;

    /**
     * Cached by getWhatsNewUrl once it is non-null. Nothing here clears it.
     */
    private static URL whatsNewUrl;

    public static Language getLanguage() {
        return language;
    }

    /**
     * Matches by exact, case-sensitive comparison with each constant's toString. A null or unknown
     * locale returns null, which setLanguage treats as no change.
     */
    public static Language parseLanguage(String locale) {
        for (Language languageEntry : Language.values()) {
            if (languageEntry.toString().equals(locale)) {
                return languageEntry;
            }

        }

        return null;
    }

    /**
     * The two cache clears come before anything is shown in the new language, so messages and
     * fonts are loaded again for it. The value is then persisted, which does nothing in console or
     * servlet builds.
     */
    public static void setLanguage(Language language) {
        if (language == null) {
            return;
        }

        ProductConfig.language = language;
        Messages.clearCache();
        FontFactory.resetFontCache();
        saveSetting("language", language.toString());
    }

    /**
     * Copies the loader's list into a new array, so callers may change the array without affecting
     * the loader.
     */
    public static Language[] getLanguages() {
        final ProductConfig productConfig = ProductConfig.getInstance();
        final LanguageLoader languageLoader = productConfig.getLanguageManager();
        final ObjectListView languages = languageLoader.getLanguages();

        final Language[] result = new Language[ languages.size()];
        for (int i = 0; i < languages.size(); i++) {
            result[i] = (Language) languages.get(i);
        }

        return result;
    }

    public static String getLanguageName(Language language) {
        final ProductConfig productConfig = ProductConfig.getInstance();
        final LanguageLoader languageLoader = productConfig.getLanguageManager();

        return languageLoader.getLanguageName(language);
    }

    /**
     * Lazily creates the loader bound to this instance. A reload through loadConfig starts with a
     * fresh instance and so with a new loader.
     */
    private LanguageLoader getLanguageManager() {
        if (languages == null) {
            languages = new LanguageLoader(this);
        }

        return languages;
    }

    /**
     * Replaces the loader on the current singleton. Both getInstance calls return the same object
     * unless another thread resets it in between.
     */
    public static void resetLanguageManager() {
        ProductConfig.getInstance().languages = new LanguageLoader(ProductConfig.getInstance());
    }

    /**
     * The four pairs below read a Settings field, and their setters write it and then persist it
     * under the XML attribute name that loadConfig reads, so the value survives a restart.
     */
    public static boolean isSplashScreenAtStartup() {
        return getInstance().settings.allowMultipleInstances;
    }

    public static void setSplashScreenAtStartup(boolean enabled) {
        ProductConfig.getInstance().settings.allowMultipleInstances = enabled;
        saveBooleanSetting("enableSplashScreenAtStartup", enabled);
    }

    public static boolean isFutureslineAtStartup() {
        return getInstance().settings.autoUpdate;
    }

    public static void setFutureslineAtStartup(boolean enabled) {
        ProductConfig.getInstance().settings.autoUpdate = enabled;
        saveBooleanSetting("enableFutureslineAtStartup", enabled);
    }

    public static boolean isQuotesMonitoring() {
        return getInstance().settings.showToolbar;
    }

    public static void setQuotesMonitoring(boolean enabled) {
        ProductConfig.getInstance().settings.showToolbar = enabled;
        saveBooleanSetting("enableQuotesMonitoring", enabled);
    }

    public static boolean isOEApiMonitoring() {
        return getInstance().settings.confirmOrders;
    }

    public static void setOEApiMonitoring(boolean enabled) {
        ProductConfig.getInstance().settings.confirmOrders = enabled;
        saveBooleanSetting("enableOEApiMonitoring", enabled);
    }

    /**
     * Returns the main config_gui.xml root with the local file's attributes copied over it, so
     * local values replace main ones of the same name. Child elements of the local file are not
     * merged. When the main file yields no node, the local file is ignored and null is returned,
     * leaving loadConfig with defaults.
     */
    private static XmlNode loadSettingsXml() {
        XmlNode node = null;

        try {
            node = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_gui.xml").load();

            // console and servlet versions skip the local settings
            if (isConsoleOrServlet())
                return node;

            final XmlNode node_local = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_gui_local.xml").load();
            if (node != null && node_local != null) {
                final XmlAttributes attributes = node_local.getAttributes();
                // Iterates while holding the attributes object's lock, so other code that
                // synchronizes on the same object cannot change it during the copy.
                synchronized (attributes) {
                    for (int i = 0; i < attributes.size(); i++) {
                        final XmlAttribute attribute = attributes.getAttribute(i);
                        node.setAttribute(attribute.getName(), attribute.getValue());
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a failure partway through the merge, is only reported. The
            // node is then returned with whatever attributes had been copied by that point.
            ErrorReporter.report(t, ProductConfig.class, "apply local settings");
        }

        return node;
    }

    /**
     * Reads, updates and rewrites config_gui_local.xml, creating a new settings root when the file
     * cannot be loaded. Failures are reported and swallowed, so callers never see them.
     */
    private static void saveLocalSetting(String name, String value) {
        // console and servlet versions do not store settings
        if (isConsoleOrServlet())
            return;

        try {
            XmlFile xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_gui_local.xml");
            XmlNode xmlNode = xmlFile.load();
            if (xmlNode == null) {
                xmlNode = new XmlNode("settings");
            }

            xmlNode.setAttribute(name, value);
            xmlFile.saveWithRetry(xmlNode, true);
        } catch (Throwable t) {
            ErrorReporter.report(t, ProductConfig.class, "save local settings:" + name + " " + value);
        }
    }

    /**
     * The main file is rewritten only when it loads and its stored value is missing or different;
     * it is never created here. Unlike saveLocalSetting, this method catches nothing, so an
     * exception from loading or saving the main file skips the local write.
     */
    private static void saveSetting(String name, String value) {
        // console and servlet versions do not store settings
        if (isConsoleOrServlet())
            return;
        
        XmlFile xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_gui.xml");
        XmlNode xmlNode = xmlFile.load();
        if (xmlNode != null) {
            // write the settings file only when the stored value is missing or differs
            String loadedVersion = xmlNode.getAttribute(name);
            boolean mustSave = (loadedVersion == null);
            if (loadedVersion != null)
                mustSave = !value.equals(loadedVersion);

            if (mustSave) {
                xmlNode.setAttribute(name, value);
                xmlFile.save(xmlNode);
            }
        }

        // the setting is always stored in the local file, too
        saveLocalSetting(name, value);
    }

    /**
     * Same flow as saveSetting, but values are compared as booleans. For example, a stored "TRUE"
     * against true parses to true, so the main file is not rewritten, while the local file always
     * receives "true".
     */
    private static void saveBooleanSetting(String name, boolean value) {
        // console and servlet versions do not store settings
        if (isConsoleOrServlet())
            return;
        
        XmlFile xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_gui.xml");
        XmlNode xmlNode = xmlFile.load();
        if (xmlNode != null) {
            // write the settings file only when the stored value is missing or differs
            String loadedVersion = xmlNode.getAttribute(name);
            boolean mustSave = (loadedVersion == null);
            if (loadedVersion != null)
                mustSave = (Boolean.parseBoolean(loadedVersion) != value);

            if (mustSave) {
                xmlNode.setAttribute(name, String.valueOf(value));
                xmlFile.save(xmlNode);
            }
        }

        // the setting is always stored in the local file, too
        saveLocalSetting(name, String.valueOf(value));
    }

    // true only for the VERSION_TYPE_CONSOLE_ONLY and VERSION_TYPE_SERVLET version types
    public static boolean isConsoleOrServlet() {
        return ((ProductConfig.getVersionType() == VersionType.VERSION_TYPE_CONSOLE_ONLY) ||
                (ProductConfig.getVersionType() == VersionType.VERSION_TYPE_SERVLET));
    }
    
    /**
     * True for every version type other than console-only and servlet, which is also when settings
     * are written to disk.
     */
    public static boolean isNotConsoleOnly() {
        return !isConsoleOrServlet();
    }

    /**
     * Returns the negation of isIraBased, so it is false only for product types 19 and 33.
     */
    public static boolean isNotEquotes() {
        return !isIraBased();
    }

    /** Platforms other than the desktop keep their settings on the server. */
    public static boolean isServerSettingsPreferred() {
        return getPlatformType() != PlatformType.PLATFORM_TYPE_DESKTOP;
    }

    /**
     * Both aliases below return the same platform test: true for mobile or online, false for
     * desktop.
     */
    public static boolean isServerStorageDefault() {
        return isServerSettingsPreferred();
    }

    public static boolean isServerSettingsBuild() {
        return isServerSettingsPreferred();
    }

    /**
     * platformType starts as desktop and setPlatformType replaces null with desktop, so this
     * always returns true.
     */
    public static boolean hasPlatformType() {
        return platformType != null;
    }

    /**
     * True only for product type 18.
     */
    public static boolean isPinewoodEdition() {
        return (ProductConfig.getProductType() == 18);
    }
    
    /**
     * Returns false until Provisioning reports that it has concluded. After that, it asks for the
     * fixed feature mask.
     */
    public static boolean isLicensedFeature() {
        final Provisioning provisioning = Provisioning.getInstance();
        if(provisioning.isConcluded()) 
            return provisioning.hasFeature(6917529027775299584L); 
        else
            return false;
    }
    
    // sort position of the current product type
    public static int getProductSortOrder() {
        // Several product types share a position: -1 and 0 give 4, 4 and 29 give 1, and 19 and 33
        // give 7. Types with no case, including 3 and every type above 50, fall to the default of
        // 1 and so sort together with type 4.
        switch(ProductConfig.getProductType()){
            case -1:
            case 0:
                return 4;
            case 1:
                return 2;
            case 2:
                return 3;
            case 4:
            case 29:
                return 1;
            case 5:
                return 11;
            case 6:
                return 12;
            case 7:
                return 14;
            case 8:
                return 15;
            case 9:
                return 18;
            case 10:
                return 17;
            case 11:
                return 19;
            case 12:
                return 20;
            case 13:
                return 21;
            case 14:
                return 22;
            case 15:
                return 13;
            case 16:
                return 16;
            case 17:
                return 24;
            case 18:
                return 23;
            case 19:
            case 33:
                return 7;
            case 20:
                return 25;
            case 21:
                return 28;
            case 22:
                return 27;
            case 23:
                return 29;
            case 24:
                return 30;
            case 25:
                return 34;
            case 26:
                return 33;
            case 27:
                return 35;
            case 28:
                return 36;
            case 30:
                return 37;
            case 31:
                return 38;
            case 32:
                return 39;
            case 34:
                return 40;
            case 35:
                return 41;
            case 36:
                return 44;
            case 37:
                return 45;
            case 38:
                return 46;
            case 39:
                return 48;
            case 40:
                return 47;
            case 41:
                return 49;
            case 42:
                return 50;
            case 43:
                return 51;
            case 44:
                return 52;
            case 45:
                return 53;
            case 46:
                return 54;
            case 47:
                return 55;
            case 48:
                return 56;
            case 49:
                return 57;
            case 50:
                return 59;
            default:
                return 1;
        }
    }

    public static URL getWhatsNewUrl() {
        // The URL is cached only when non-null. When WhatsNewConfig is disabled, the result stays null
        // and the whole lookup reruns on every call. If WhatsNewConfig throws after the default URL is
        // built, that default stays cached.
        if (whatsNewUrl == null) {
            // The default address is a fixed base followed by the release version and a PDF
            // fragment, so it changes only when getReleaseVersion changes.
            String URL_WHATS_NEW = "https://tradedesk.example/desktop/release_notes_";
            String version = ProductConfig.getReleaseVersion();

            try {
                final String ibizaWhatsNewQstUrl = URL_WHATS_NEW + version + ".pdf#toolbar=0";
                whatsNewUrl = new URL(ibizaWhatsNewQstUrl);

                // The default is assigned before this lookup, so a failure here or in a later call
                // still leaves the default URL cached. A failure in the URL constructor leaves the
                // field null.
                WhatsNewConfig exp = WhatsNewConfig.getInstance(version);
                if (!exp.isEnabled()) {
                    whatsNewUrl = null;
                } else {
                    // A URL from WhatsNewConfig replaces the default one.
                    URL expUrl = exp.getUrl();
                    if (expUrl != null) {
                        whatsNewUrl = expUrl;
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, ProductConfig.class, "CVSCustomRelease - getWhatsNewURL");
            }
            
        }
        return whatsNewUrl;
    }

    /**
     * Used only to build the release-notes address and to select the WhatsNewConfig entry. It is
     * separate from the build version that getFullVersion reports.
     */
    public static String getReleaseVersion() {
        return "2026.08.1";
    }

    public static String getReleaseDate() {
        return "09/17/2026";
    }

    // Nothing in this build sets it.
    private static boolean productConfigUsed;

    public static boolean usesProductConfig() {
        return productConfigUsed;
    }

}
