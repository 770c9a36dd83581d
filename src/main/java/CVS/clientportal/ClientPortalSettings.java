/*
 * Holds one lazily created set of test client portal connection values: an enabled flag, a host
 * and a port. The constructor loads them from an XML file in the settings folder only when
 * AppVersion reports a development or test build. In other builds isEnabled returns false whatever
 * was set. saveSettings writes the three values back as attributes of a config node. Loading and
 * saving report failures instead of throwing.
 */
package CVS.clientportal;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Settings to enable the test client portal. They are kept in an xml
 * file in the settings folder and only used in development and test
 * versions.
 */
public class ClientPortalSettings {

    private static String configFileName = "config_test_client_portal.xml";

    /**
     * Singleton pattern
     */
    private static volatile ClientPortalSettings instance = null;

    public static ClientPortalSettings getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (ClientPortalSettings.class) {
                if (instance == null) {
                    instance = new ClientPortalSettings();
                }
            }
        }
        return instance;
    }

    /**
     * whether to use these settings
     */
    private boolean enabled = false;

    /**
     * host 
     */
    private String host = "https://sim1.portal.example";

    /**
     * port
     */
    private int port = 9301;

    private ClientPortalSettings() {
        if (AppVersion.isDevelOrTest()) {
            loadSettings();
        }
    }

    public boolean isEnabled() {

        // on production version, always return false.
        if (AppVersion.isDevelOrTest())
            return enabled;

        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setConnection(String address, int portNum) {
        host = address;
        port = portNum;
    }

    public void saveSettings() {
        try {
            XmlNode xmlCfg = new XmlNode("config");
            // The flag is stored under the attribute name override, which loadSettings reads back
            // into enabled.
            xmlCfg.setAttribute("override", String.valueOf(enabled));
            xmlCfg.setAttribute("host", host);
            xmlCfg.setAttribute("port", String.valueOf(port));

            XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + configFileName);
            xmlFile.save(xmlCfg);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Test Client Portal - save settings");
        }
    }

    /**
     * load settings from xml file.
     */
    public void loadSettings() {
        try {
            XmlFile xmlFile = new XmlFile(CVSApplication.getSettingsFolder() + configFileName);
            XmlNode xmlCfg = xmlFile.load();
            if (xmlCfg == null)
                return;

            String attr = xmlCfg.getAttribute("override");
            // Each attribute is optional, and a missing one keeps the current value.
            // Boolean.parseBoolean gives true only for "true" in any case, and false for anything
            // else.
            if (attr != null) enabled = Boolean.parseBoolean(attr);
            attr = xmlCfg.getAttribute("host");
            if (attr != null) host = attr;
            attr = xmlCfg.getAttribute("port");
            // A non-numeric port makes parseInt throw. The catch reports it, and the flag and host
            // already read are kept.
            if (attr != null) port = Integer.parseInt(attr);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Test Client Portal - load settings");
        }
    }
}
