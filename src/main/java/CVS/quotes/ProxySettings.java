package CVS.quotes;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Objects;

/**
 * This class holds the HTTP-proxy settings record.
 */
public class ProxySettings
{
    /**
     * Built once when the class loads, so a later change of the working folder does not move this
     * file.
     */
    public static final String PROXY_FILE =
        CVSApplication.getWorkingFolder() + "settings" +
        File.separatorChar + "http_proxy.xml";

    private boolean enabled;
    private String host;
    private int port;
    private String userName;
    private String password;

    public ProxySettings(boolean enabled, String host, int port,
            String userName, String password)
    {
        super();

        this.enabled = enabled;
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Compare this settings with another record.
     * @param o the "right" record
     * @return TRUE if two records are identical.
     */
    @Override
    public boolean equals(Object o)
    {
        // A null argument fails on the first getter call and a foreign type fails the cast; the
        // catch reports either one and equals answers false.
        try {
            final ProxySettings other = (ProxySettings) o;

            if (other.isEnabled() != this.isEnabled()) {
                return false;
            }
            // Host, user name and password are compared so that two null values count as equal and
            // a null never equals a non-null value.
            if (!equalStrings(other.getHost(), this.getHost())) {
                return false;
            }
            if (other.getPort() != this.getPort()) {
                return false;
            }
            if (!equalStrings(other.getUserName(), this.getUserName())) {
                return false;
            }
            if (!equalStrings(other.getPassword(), this.getPassword())) {
                return false;
            }

            // everything equals
            return true;
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "equals");
        }

        // exceptional case
        return false;
    }

    /**
     * Compare two strings. Check if they identical or NULL.
     */
    private boolean equalStrings(String string1, String string2)
    {
        // Covers two nulls and the same instance in one test.
        if (string1 == string2) {
            return true;
        }
        else if ((string1 == null) || (string2 == null)) {
            return false;
        }

        return string1.equals(string2);
    }

    /**
     * This function returns a hash code that is always the same for two
     * EXACTLY EQUAL OBJECTS, if equals() returns TRUE. If two unequal objects
     * return the same hashCode() value, then it isn't an error, but the object
     * may be a bit slower when stored in different hash collections.
     * The same hashCode() should be returned for all objects that equal to
     * each other, not just for two particular ones.
     * The returned hashCode() value has to be as different for different
     * objects as possible. The returned value has to be as quickly calculated
     * as possible and mustn't change between different calls.
     *
     * @return the hash code for these settings
     */
    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal records get equal hash codes;
        // the order of fields does not matter for that.
        return Objects.hash(enabled, host, password, port, userName);
    }

    /**
     * Check if the settings are enabled.
     * @return TRUE if the settings are enabled.
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Get the host name of the proxy server.
     * @return the server host name.
     */
    public String getHost()
    {
        return this.host;
    }

    /**
     * Get the port of the proxy server.
     * @return the server port.
     */
    public int getPort()
    {
        return this.port;
    }

    /**
     * Get the user name of the proxy account.
     * @return the user name
     */
    public String getUserName()
    {
        return this.userName;
    }

    /**
     * Get the password for the proxy account.
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * This static function loads the proxy settings from XML file.
     * It returns NULL when no settings could be loaded.
     * @return the settings
     */
    public static ProxySettings load()
    {
        final XmlFile file = new XmlFile(PROXY_FILE);
        // A file that yields no root node gives null here, because fromXml returns null for a null
        // root.
        return fromXml(file.load());
    }

    /**
     * Save the proxy settings to XML file.
     * @param settings the proxy settings
     */
    public static void save(ProxySettings settings)
    {
        final XmlNode root = toXml(settings);
        // toXml returns null when building fails, for example for null settings; the file is then
        // left untouched.
        if (root != null) {
            final XmlFile file = new XmlFile(PROXY_FILE);
            file.save(root);
        }
    }

    /**
     * Create the proxy settings from the XML root node.
     * @param root the XML root node representing the proxy settings
     * @return the settings or NULL
     */
    public static ProxySettings fromXml(XmlNode root)
    {
        ProxySettings settings = null;
        try {
            if (root == null) {
                return null;
            }

            // Boolean.valueOf gives false for a missing attribute and for anything other than
            // "true" in any case.
            final boolean enabled = Boolean.valueOf(
                    root.getAttribute("enabled"));
            final String host = root.getAttribute("host");
            final String sport = root.getAttribute("port");
            // A missing or non-numeric port throws here; the catch turns the whole record into
            // null rather than a partial one.
            final int port = Integer.parseInt(sport);
            final String userName = root.getAttribute("userName");
            final String password = root.getAttribute("password");

            settings = new ProxySettings(
                    enabled, host, port, userName, password);
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, ProxySettings.class, "loadFromXML()");
        }

        return settings;
    }

    /**
     * Create a XmlNode root for proxy settings.
     * @param settings the proxy settings
     * @return an XML root node representing the proxy settings
     */
    public static XmlNode toXml(ProxySettings settings)
    {
        try {
            final XmlNode root = new XmlNode("proxy");

            String text = null;

            // Null settings throw here; the catch reports it and the method returns null.
            root.setAttribute("enabled", String.valueOf(settings.isEnabled()));
            root.setAttribute("host", settings.getHost());
            root.setAttribute("port", String.valueOf(settings.getPort()));
            root.setAttribute("userName", settings.getUserName());

            text = settings.getPassword();
            // The password attribute is written only when set, while host and user name are
            // written as they stand.
            if (text != null) {
                root.setAttribute("password", settings.getPassword());
            }

            return root;
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, ProxySettings.class, "saveToXML()");
        }

        return null;
    }

    /**
     * Create a copy of these settings.
     */
    @Override
    public Object clone()
    {
        // Builds a new record from the same field values instead of calling super.clone().
        final ProxySettings settings = new ProxySettings(enabled, host, port,
                        userName, password);
        return settings;
    }
}
