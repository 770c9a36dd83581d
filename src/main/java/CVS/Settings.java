/*
 * Holds client configuration as mutable public fields with fixed defaults; this class neither
 * loads nor validates them.
 */
package CVS;

import CVS.collections.ObjectList;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;

/**
 * Client configuration settings
 */
class Settings {
    public int retryCount = 0;
    public String productName = "CVS";
    public int maxConnections = 0;
    /**
     * Computed per instance when the object is created, by formatting through
     * OeDefaults.plainRenderer with FeedSource.PTS.
     */
    public String defaultProduct = OeDefaults.plainRenderer.formatOrderCancel(FeedSource.PTS);
    public boolean autoLogin = false;
    public boolean showSplash = true;
    public boolean debugMode = false;
    public boolean offline = false;
    public boolean verbose = false;
    public boolean safeMode = false;
    public boolean useProxy = false;
    public int theme = 1;
    public boolean tradingEnabled = false;
    public boolean demoMode = false;
    public boolean silent = false;
    public boolean allowMultipleInstances = false;
    public boolean autoUpdate = false;
    public boolean showToolbar = true;
    public boolean confirmOrders = true;
    public boolean testMode = false;
    public boolean compactLayout = false;
    public boolean remoteControl = false;
    public boolean saveOnExit = true;
    public ObjectList languageList = new ObjectList(1);
    public String appTitle = "CVS";
    public String company = "CVS";
    /**
     * An empty array rather than null, while the proxy, path and user strings below start as null
     * and need null checks.
     */
    public String[] arguments = new String[0];
    public String proxyHost = null;
    public String proxyPort = null;
    public String configPath = null;
    public String userName = null;
}
