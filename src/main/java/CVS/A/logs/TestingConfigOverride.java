/*
 * Singleton for development and test builds that loads a server override and three flags from an
 * XML file in the settings folder. saveOverride writes them back to the same file. The static
 * getters return false, and getOverrideConfig returns null, outside development or test builds,
 * whatever has been stored. When saveOverride is called on the event thread, it hands the write to
 * a SaveConfigTask on the default context.
 */
package CVS.A.logs;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class TestingConfigOverride
{
    /**
     * File name appended to the settings folder path for both loading and saving.
     */
    private static String FILE_NAME = "config_logs_server_testing.xml";
    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile TestingConfigOverride INSTANCE = null;

    /**
     * Flags read from the root attributes of the file and written back by saveOverride; the static
     * getters only honor them in development or test builds.
     */
    private boolean overrideQserverConfig;
    private boolean forceDisableLogsServer;
    private boolean allowInsecureCertificates;
    private ConnectionConfig overrideConfig;

    private TestingConfigOverride()
    {
        // Outside development or test builds nothing is loaded, so overrideConfig stays null and
        // the flags stay false unless a setter changes them.
        if (ProductConfig.isDevelOrTest())
            overrideConfig = loadOverride();
    }

    public static TestingConfigOverride getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (TestingConfigOverride.class)
            {
                // Second check inside the lock, so two threads that both saw null do not each
                // create an instance.
                if (INSTANCE == null)
                    INSTANCE = new TestingConfigOverride();
            }
        }

        return INSTANCE;
    }

    public void setOverrideQserverConfig(boolean overrideQserverConfig)
    {
        this.overrideQserverConfig = overrideQserverConfig;
    }

    public static boolean isOverrideQserverConfig()
    {
        if (ProductConfig.isDevelOrTest())
            return getInstance().overrideQserverConfig;

        return false;
    }

    public void setForceDisableLogsServer(boolean forceDisableLogsServer)
    {
        this.forceDisableLogsServer = forceDisableLogsServer;
    }

    public static boolean isForceDisableLogsServer()
    {
        if (ProductConfig.isDevelOrTest())
            return getInstance().forceDisableLogsServer;

        return false;
    }

    public ConnectionConfig getOverrideConfig()
    {
        // Null outside development or test builds, and also null when no override file was found.
        if (ProductConfig.isDevelOrTest())
            return overrideConfig;

        return null;
    }

    public void setAllowInsecureCertificates(boolean allowInsecureCertificates)
    {
        this.allowInsecureCertificates = allowInsecureCertificates;
    }

    public static boolean isAllowInsecureCertificates()
    {
        if (!ProductConfig.isDevelOrTest())
            return false;

        // Insecure certificates also require the server override to be on. Example:
        // allowInsecureCertificates true with overrideQserverConfig false gives false.
        return getInstance().allowInsecureCertificates && isOverrideQserverConfig();
    }

    public void setOverrideConfig(ConnectionConfig config)
    {
        this.overrideConfig = config;
    }

    private ConnectionConfig loadOverride()
    {
        XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + FILE_NAME);
        XmlNode root = file.load();
        // A missing or unreadable file gives null and leaves the flags unchanged; otherwise a
        // config is returned, even when parsing stopped partway.
        if (root == null)
            return null;

        //load the config
        ConnectionConfig config = new ConnectionConfig();
        try
        {
            //primary
            XmlNode node = root.getChild("primary");
            if (node != null)
            {
                String host = node.getAttribute("host");
                // parseInt throws for a missing or non-numeric port, and the catch below then
                // skips every later setting. Example: primary port="abc" returns a config with no
                // servers, compression on and all three flags false.
                int port = Integer.parseInt(node.getAttribute("port"));
                // Non-positive ports are ignored, and setServer also stores an empty host as null.
                if (host != null && port > 0)
                    config.setServer(ServerType.PRIMARY, host, port);
            }

            //alternate
            node = root.getChild("alternate");
            if (node != null)
            {
                String host = node.getAttribute("host");
                int port = Integer.parseInt(node.getAttribute("port"));
                if (host != null && port > 0)
                    config.setServer(ServerType.ALTERNATE, host, port);
            }

            //compression
            if (root.getAttribute("compressed") != null)
                config.setCompressed(Boolean.valueOf(Boolean.valueOf(root.getAttribute("compressed"))));

            //override qserver
            if (root.getAttribute("overrideQserverConfig") != null)
                overrideQserverConfig = Boolean.valueOf(root.getAttribute("overrideQserverConfig"));

            //disable Logs server
            if (root.getAttribute("forceDisableLogsServer") != null)
                forceDisableLogsServer = Boolean.valueOf(root.getAttribute("forceDisableLogsServer"));

            //allow Insecure Certificates
            if (root.getAttribute("allowInsecureCertificates") != null)
                allowInsecureCertificates = Boolean.valueOf(root.getAttribute("allowInsecureCertificates"));
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, getClass(), "Logs Server Testing - load the override from file");
        }

        return config;
    }

    public void saveOverride()
    {
        // Does nothing when there is no override config.
        if (overrideConfig == null)
            return;

        if (ThreadSupport.isOnEventThread())
        {
            // On the event thread the write is handed to the default context, so file I/O does not
            // run on that thread.
            ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new SaveConfigTask(this));
        }
        else
        {
            try
            {
                XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + FILE_NAME);

                //primary
                XmlNode primaryNode = null;
                // A server without a host or a positive port is left out, which matches what
                // loadOverride accepts.
                if (overrideConfig.getHost(ServerType.PRIMARY) != null && overrideConfig.getPort(ServerType.PRIMARY) > 0)
                {
                    primaryNode = new XmlNode("primary");
                    primaryNode.setAttribute("host", overrideConfig.getHost(ServerType.PRIMARY));
                    primaryNode.setAttribute("port", String.valueOf(overrideConfig.getPort(ServerType.PRIMARY)));
                }

                //alternate
                XmlNode alternateNode = null;
                if (overrideConfig.getHost(ServerType.ALTERNATE) != null && overrideConfig.getPort(ServerType.ALTERNATE) > 0)
                {
                    alternateNode = new XmlNode("alternate");
                    alternateNode.setAttribute("host", overrideConfig.getHost(ServerType.ALTERNATE));
                    alternateNode.setAttribute("port", String.valueOf(overrideConfig.getPort(ServerType.ALTERNATE)));
                }

                //config
                XmlNode root = new XmlNode("config");
                root.setAttribute("compressed", String.valueOf(overrideConfig.getCompressed()));

                if (primaryNode != null)
                    root.addChild(primaryNode);

                if (alternateNode != null)
                    root.addChild(alternateNode);

                // All three flags are always written, so a reload restores them even when they are
                // false.
                root.setAttribute("forceDisableLogsServer", String.valueOf(forceDisableLogsServer));
                root.setAttribute("overrideQserverConfig", String.valueOf(overrideQserverConfig));
                root.setAttribute("allowInsecureCertificates", String.valueOf(allowInsecureCertificates));

                file.save(root);
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, getClass(), "Logs Server Testing - save the override in file");
            }
        }
    }
}
