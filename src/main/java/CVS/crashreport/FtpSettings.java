/*
 * Holds the connection details for the log upload server: user, password, host, port, target
 * folder and an optional private key. Values start from built-in defaults, and fromConfig replaces
 * each one only when the config XML supplies it, so a missing file or attribute falls back to the
 * default. The constructor is private, so instances come only from load, fromConfig or clone.
 */
package CVS.crashreport;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.nio.charset.StandardCharsets;

public class FtpSettings extends LifecycleObject
{

    /**
     * Computed once when the class is initialized, from the settings folder at that moment.
     */
    private static final String CONFIG_FILE = CVSApplication.getSettingsFolder() + "config_upload_ftp.xml";

    private String username;
    private String password;
    private String host;
    private int port;
    private String privateKey;
    private String targetFolder;


    private FtpSettings()
    {
        setDefaults();
    }


    @Override
    public void release()
    {
        // A second release returns at once.
        if (isReleased2())
        {
            return;
        }

        super.release();
        username = null;
        password = null;
        host = null;
        // After release the port reads -1 and the cleared strings read null.
        port = -1;
        targetFolder = null;
    }

    private void setDefaults()
    {
        username = "loguser";
        host = "uploads.example";
        port = 22;
        targetFolder = "logs";
    }


    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public byte[] getPasswordBytes()
    {
        // Encodes as UTF-8; returns null when no password was configured, since the defaults set
        // none.
        return password != null ? password.getBytes(StandardCharsets.UTF_8) : null;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Out-of-range values are ignored and the previous port is kept; for example, 0 or 70000
     * leaves the default 22.
     */
    private void setPort(int port)
    {
        if (port <= 0 || port > 65535)
        {
            return;
        }
        this.port = port;
    }


    public String getTargetFolder()
    {
        return targetFolder;
    }


    public byte[] getPrivateKeyBytes()
    {
        if (privateKey == null)
        {
            return null;
        }
        return privateKey.getBytes(StandardCharsets.UTF_8);
    }


    public static FtpSettings load()
    {
        XmlNode node = new XmlFile(CONFIG_FILE, true).load();
        return fromConfig(node);
    }


    @Override
    public Object clone()
    {
        FtpSettings instance = new FtpSettings();
        instance.copyFrom(this);
        return instance;
    }


    public void copyFrom(FtpSettings settings)
    {
        // Copies all six fields, including the password and private key.
        this.username = settings.username;
        this.password = settings.password;
        this.host = settings.host;
        this.port = settings.port;
        this.targetFolder = settings.targetFolder;
        this.privateKey = settings.privateKey;
    }

    public static FtpSettings fromConfig(XmlNode config)
    {

        FtpSettings settings = new FtpSettings();
        if (config == null)
        {
            return settings;
        }

        String value = config.getAttribute("userName");
        if (value != null)
        {
            settings.username = value;
        }

        value = config.getAttribute("password");
        if (value != null)
        {
            settings.password = value;
        }

        value = config.getAttribute("host");
        if (value != null)
        {
            settings.host = value;
        }

        value = config.getAttribute("port");
        if (value != null)
        {
            // A non-numeric port attribute makes parseInt throw NumberFormatException, so
            // fromConfig returns no settings at all.
            settings.setPort(Integer.parseInt(value));
        }

        value = config.getAttribute("targetFolder");
        if (value != null)
        {
            settings.targetFolder = value;
        }

        // The key comes from the text of a private_key child element, not from an attribute.
        XmlNode keyNode = config.getChild("private_key");
        if (keyNode != null)
        {
            settings.privateKey = keyNode.getValue();
        }

        return settings;
    }
}
