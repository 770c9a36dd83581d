/*
 * Holds one unchangeable set of proxy options (on/off, host, port, user name, password) and
 * converts it to and from a proxy XML element kept in a fixed settings file. load reads that file
 * and hands its root to fromXML. save builds the element with toXML and writes it only when
 * conversion succeeded. Conversion errors are reported and turn into null rather than exceptions,
 * and equals likewise reports and returns false.
 */
package CVS.connection;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Objects;

public class ProxySettings {

    /**
     * Built once at class load from the application working folder, a settings subfolder and the
     * socks_proxy.xml file name.
     */
    public static final String DEFAULT_FILE;
    private boolean enabled;
    private String host;
    private int port;
    private String userName;
    private String password;
    /**
     * hashCode stores its first result here; reusing it is valid because no field can change after
     * construction.
     */
    private int cachedHash;
    private boolean hashComputed;

    public ProxySettings(boolean enabled_, String host_, int port_,
            String userName_, String password_) {
        enabled = enabled_;
        host = host_;
        port = port_;
        userName = userName_;
        password = password_;
    }

    /**
     * Any exception is reported and yields false, such as a ClassCastException for another type or
     * a NullPointerException for a null argument or user name. Hosts and passwords match when both
     * are null or equal.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            ProxySettings ps_ = (ProxySettings) obj;
            if (ps_.isEnabled() != isEnabled()) {
                return false;
            }
            if (!Objects.equals(ps_.getHost(), getHost())) {
                return false;
            }
            if (ps_.getPort() != getPort()) {
                return false;
            }
            if (!ps_.getUserName().equals(getUserName())) {
                return false;
            }
            if (ps_.getPassword() == null && getPassword() == null) {
                return true;
            }
            if (ps_.getPassword() == null || getPassword() == null
                    || !ps_.getPassword().equals(getPassword())) {
                return false;
            }
            return true;
        } catch (Throwable th_) {
            ErrorReporter.report(th_, getClass(), "equals");
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (!hashComputed) {
            int hash_ = 1;
            // Folds the five fields with the usual 31 multiplier, password before port; objects
            // that equals accepts compare these same fields, so they hash alike.
            hash_ = 31 * hash_ + Boolean.hashCode(enabled);
            hash_ = 31 * hash_ + Objects.hashCode(host);
            hash_ = 31 * hash_ + Objects.hashCode(password);
            hash_ = 31 * hash_ + Integer.hashCode(port);
            hash_ = 31 * hash_ + Objects.hashCode(userName);
            cachedHash = hash_;
            hashComputed = true;
        }
        return cachedHash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public static ProxySettings load() {
        // Returns null when the file yields no root or when its attributes cannot be parsed.
        return fromXML(new XmlFile(DEFAULT_FILE).load());
    }

    public static void save(ProxySettings ps) {
        XmlNode n_ = toXML(ps);
        if (n_ != null) {
            new XmlFile(DEFAULT_FILE).save(n_);
        }
    }

    public static ProxySettings fromXML(XmlNode n_) {
        ProxySettings ps_ = null;
        try {
            if (n_ == null) {
                return null;
            }
            // Boolean.valueOf gives true only for the text true in any letter case; anything else,
            // including null, gives false.
            boolean enabled_ = Boolean.valueOf(n_.getAttribute("enabled"));
            String host_ = n_.getAttribute("host");
            // An absent or non-numeric port throws here, and the catch reports it and returns
            // null, so a damaged file loads as null.
            int port_ = Integer.parseInt(n_.getAttribute("port"));
            String userName_ = n_.getAttribute("userName");
            String password_ = n_.getAttribute("password");
            ps_ = new ProxySettings(enabled_, host_, port_, userName_, password_);
        } catch (Throwable th_) {
            ErrorReporter.report(th_, ProxySettings.class, "loadFromXML()");
        }
        return ps_;
    }

    /**
     * A null argument throws inside the try and is reported, giving null, which save then skips
     * without writing anything.
     */
    public static XmlNode toXML(ProxySettings ps) {
        try {
            XmlNode n_ = new XmlNode("proxy");
            n_.setAttribute("enabled", String.valueOf(ps.isEnabled()));
            n_.setAttribute("host", ps.getHost());
            n_.setAttribute("port", String.valueOf(ps.getPort()));
            n_.setAttribute("userName", ps.getUserName());
            // The password attribute is written only when one is set, so a stored element may lack
            // it.
            if (ps.getPassword() != null) {
                n_.setAttribute("password", ps.getPassword());
            }
            return n_;
        } catch (Throwable th_) {
            ErrorReporter.report(th_, ProxySettings.class, "saveToXML()");
            return null;
        }
    }

    static {
        DEFAULT_FILE = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "socks_proxy.xml";
    }
}
