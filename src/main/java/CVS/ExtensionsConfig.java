/*
 * Reads the extensions settings XML once, in the constructor, and serves it to the extensions
 * manager through the environment interface, along with fixed folder paths, the application
 * version and the operating system key. The root's enabled attribute, the host element's address
 * and the addins element's child ids fill the fields. If load returns null, the server address and
 * add-in list stay null and enabled stays true.
 */
package CVS;

import CVS.ExtensionsManager.ExtensionsManager.IEnvironment;
import CVS.util.LogManager2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

class ExtensionsConfig implements IEnvironment
{
    private String serverAddress;
    private List availableAddIns;
    boolean enabled;

    public ExtensionsConfig(ExtensionsManagerFacade owner)
    {
        Objects.requireNonNull(owner);

        serverAddress = null;
        availableAddIns = null;
        enabled = true;

        XmlFile xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_extensions.xml");
        XmlNode rootNode = xmlFile.load();
        if (rootNode == null)
            return;

        String enabledStr = rootNode.getAttribute("enabled");
        // Boolean.parseBoolean returns true only for "true" in any letter case, so values such as
        // "yes" or "1" disable the manager; an absent attribute leaves it enabled.
        if(enabledStr != null){
            try{
                enabled = Boolean.parseBoolean(enabledStr);
            }catch(Throwable e){
                enabled = true;
            }
        }

        // Children are read in document order, so with several host elements the last address
        // wins, and each addins element replaces the list built so far.
        for (XmlNode node : (Vector<XmlNode>) rootNode.getChildren())
        {
            if ("host".equals(node.getCode()))
            {
                String address = node.getAttribute("address");
                // A blank address is turned into null, e.g. "  " trims to "" and then becomes
                // null, which the facade treats as having no server.
                serverAddress = address == null ? null : address.trim();
                if (serverAddress != null && serverAddress.length() == 0)
                    serverAddress = null;
            }

            if ("addins".equals(node.getCode()))
            {
                availableAddIns = new Vector<>(node.getChildren().size());
                for (XmlNode addinNode : (Vector<XmlNode>) node.getChildren())
                {
                    // Entries without an id are skipped; duplicate ids are kept as separate
                    // entries.
                    if (addinNode.getAttribute("id") != null)
                        availableAddIns.add(addinNode.getAttribute("id"));
                }
            }
        }
    }

    /**
     * Null when the file had no addins element or did not load.
     */
    public List getAvailableExtensionsList()
    {
        return availableAddIns;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public String getCacheDirPath()
    {
        return CVSApplication.getWorkingFolder() + "addins";
    }

    public String getLogsDirPath()
    {
        return LogManager2.getInstance().getCurrentDirectory();
    }

    public String getSettingsDirPath()
    {
        return CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR;
    }

    public String getVersion()
    {
        return AppVersion.getFullVersion();
    }

    public String getOS()
    {
        return OperatingSystem.detect().getKey();
    }

    public boolean isAutoUpdateEnabled()
    {
        return false;
    }

    public boolean isBackgroundDownloadEnabled()
    {
        return true;
    }
}
