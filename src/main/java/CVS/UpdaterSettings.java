/*
 * Reads and writes one boolean, the perform attribute of a performUpdate element, in an XML file
 * under the appdata environment folder. The file is held by a single instance created eagerly at
 * class load.
 */
package CVS;

import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

public class UpdaterSettings {

    private static final UpdaterSettings instance;

    private static String settingsPath;
    private static XmlFile settingsFile;

    static {
        instance = new UpdaterSettings();
    }

    private UpdaterSettings() {
        settingsPath = System.getenv("appdata") + "/ExampleVendor/settings/updater_settings_beta.xml";
        settingsFile = new XmlFile(settingsPath);
    }

    /**
     * Returns the value of the first performUpdate child. Boolean.parseBoolean gives false for any
     * text but true, ignoring case, and for a missing attribute. With no file or no such child the
     * result is true.
     */
    public boolean isPerformUpdate() {
        if (settingsFile.exists()) {
            XmlNode rootNode = settingsFile.load();
            Vector children = rootNode.getChildren();

            for (int i = 0; i < children.size(); i++) {
                XmlNode childNode = (XmlNode) children.elementAt(i);
                if (childNode.getCode().equals("performUpdate")) {
                    return Boolean.parseBoolean(childNode.getAttribute("perform"));
                }
            }
        }

        return true;
    }

    /**
     * Updates every performUpdate child and saves once per match. With no file, a settings root
     * with one child is created and saved. An existing file without such a child is left
     * unwritten.
     */
    public void setPerformUpdate(boolean isUpdate) {
        if (settingsFile.exists()) {
            XmlNode rootNode = settingsFile.load();
            Vector children = rootNode.getChildren();

            for (int i = 0; i < children.size(); i++) {
                XmlNode childNode = (XmlNode) children.elementAt(i);
                if (childNode.getCode().equals("performUpdate")) {
                    childNode.setAttribute("perform", String.valueOf(isUpdate));
                    settingsFile.saveWithRetry(rootNode, true);
                }
            }
        } else {
            XmlNode root = new XmlNode("settings");
            XmlNode updateNode = new XmlNode("performUpdate");
            root.addChild(updateNode);
            updateNode.setAttribute("perform", String.valueOf(isUpdate));
            settingsFile.save(root);
        }
    }

    public static UpdaterSettings getInstance() {
        return instance;
    }
}
