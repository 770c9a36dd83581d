/*
 * Holds a process-wide switch that Crypto and NodeCipher check before encrypting. It is persisted
 * as the "logs" attribute of an "encrypt" node in config_crypto.xml under the settings folder. It
 * starts enabled, and the file is read only when reload is called. enableLogging and
 * disableLogging write the file only when the value actually changes.
 */
package CVS.crypto2;

import CVS.CVSApplication;

public class FilterSwitch {
    private boolean enabled = true;

    // For Double-CheckedLocking.
    private static volatile FilterSwitch instance = null;

    public static FilterSwitch getInstance() {
        if(instance == null) {
            synchronized(FilterSwitch.class) {
                if(instance == null) instance = new FilterSwitch();
            }
        }

        return instance;
    }

    private FilterSwitch() {
        enabled = true;
    }

    public void reload() { loadConfig(); }

    public boolean isEnabled() { return enabled; }

    public void enableLogging() {
        boolean oldValue = enabled;
        enabled = true;

        if(oldValue != enabled) saveConfig();
    }

    public void disableLogging() {
        boolean oldValue = enabled;
        enabled = false;

        if(oldValue != enabled) saveConfig();
    }
    // Configuration load and save.
    private void loadConfig() {
        CVS.xml.XmlFile xmlFile = null;
        CVS.xml.XmlNode xmlNode = null;

        xmlFile = new CVS.xml.XmlFile(CVSApplication.getSettingsFolder() + "config_crypto.xml");
        xmlNode = xmlFile.load();

        if(xmlNode != null) {
            String value = xmlNode.getAttribute("logs");

            // Only "false", in any letter case, turns the switch off. A missing attribute or any
            // other value leaves the current setting, so a reload never switches it back on.
            if(value != null && value.toLowerCase().equals("false")) {
                enabled = false;
            }
        }
    }

    private void saveConfig() {
        CVS.xml.XmlFile xmlFile = null;
        CVS.xml.XmlNode xmlNode = null;

        xmlFile = new CVS.xml.XmlFile(CVSApplication.getSettingsFolder() + "config_crypto.xml");
        xmlNode = new CVS.xml.XmlNode("encrypt");

        xmlNode.setAttribute("logs", (enabled ? "true" : "false"));
        xmlFile.save(xmlNode);
    }
}
