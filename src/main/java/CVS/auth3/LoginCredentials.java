/*
 * Holds one saved login (user name, password hash, firm id and two flags) and converts it to and
 * from the XML kept in settings/login.cvs under the application's working folder. load reads that
 * file once into a static cached XmlNode shared by all callers and builds credentials from it with
 * fromXml; save rebuilds the cache with toXml and writes it back. The user name is stored
 * encrypted as CDATA, while the password hash is stored only when rememberPassword is set. update
 * normalizes input and clears the memoized hash code, so every field change goes through it.
 */
package CVS.auth3;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.util.Crypt;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Objects;

public class LoginCredentials {
    /**
     * Joined directly to CVSApplication.getWorkingFolder() with no separator in between, so that
     * folder string is expected to end with one.
     */
    public static final String SETTINGS_PATH = "settings" + File.separatorChar + "login.cvs";
    private PasswordHashType passwordType;
    private String userName;
    private String password;
    private String firmId;
    private boolean rememberPassword;
    private boolean loadSettingsFromServer;
    /**
     * hashCode result, kept until update clears hashValid; firmId is fixed after construction, so
     * update is the only place that can make it stale.
     */
    private int cachedHash;
    private boolean hashValid;
    /**
     * Last XML read or written, shared by every load and save; null means the next load rereads
     * the file.
     */
    private static XmlNode cachedXml = null;
    private static Crypt cryptoHelper;

    /**
     * firmId is set only here; every other field goes through update so it gets the same defaults
     * and sanitizing.
     */
    public LoginCredentials(PasswordHashType passwordType, String userName, String password, String firmId, boolean rememberPassword, boolean loadSettingsFromServer) {
        this.firmId = firmId;
        this.update(passwordType, userName, password, rememberPassword, loadSettingsFromServer);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals in the usual 31-multiplier form; passwordType is
        // left out of both, so credentials that differ only in hash type are equal.
        if (!this.hashValid) {
            int h = 1;
            h = h * 31 + Objects.hashCode(this.firmId);
            h = h * 31 + Boolean.hashCode(this.loadSettingsFromServer);
            h = h * 31 + Objects.hashCode(this.password);
            h = h * 31 + Boolean.hashCode(this.rememberPassword);
            h = h * 31 + Objects.hashCode(this.userName);
            this.cachedHash = h;
            this.hashValid = true;
        }
        return this.cachedHash;
    }

    @Override
    public boolean equals(Object obj) {
        // A failed cast or a null argument throws inside the try, is reported to ErrorReporter and
        // yields false; userName and password are never null after update, so only firmId needs
        // nullSafeEquals.
        try {
            LoginCredentials c = (LoginCredentials) obj;
            if (!c.getUserName().equals(this.getUserName())) {
                return false;
            }
            if (!c.getPassword().equals(this.getPassword())) {
                return false;
            }
            if (!this.nullSafeEquals(c.getFirmId(), this.getFirmId())) {
                return false;
            }
            if (c.isRememberPassword() != this.isRememberPassword()) {
                return false;
            }
            return c.isLoadSettingsFromServer() == this.isLoadSettingsFromServer();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "equals");
            return false;
        }
    }

    /**
     * True when both are null, false when exactly one is, otherwise String.equals.
     */
    private boolean nullSafeEquals(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getFirmId() {
        return this.firmId;
    }

    public PasswordHashType getPasswordType() {
        return this.passwordType;
    }

    public boolean isRememberPassword() {
        return this.rememberPassword;
    }

    public boolean isLoadSettingsFromServer() {
        return this.loadSettingsFromServer;
    }

    public void update(PasswordHashType passwordType, String userName, String password, boolean rememberPassword, boolean loadSettingsFromServer) {
        // A null hash type becomes MD5CRYPTED and null strings become empty before sanitizing;
        // example: a user name a"b>c is stored as abc.
        this.passwordType = passwordType != null ? passwordType : PasswordHashType.MD5CRYPTED;
        this.userName = userName != null ? userName : "";
        this.password = password != null ? password : "";
        this.userName = this.sanitize(this.userName);
        this.password = this.sanitize(this.password);
        this.rememberPassword = rememberPassword;
        this.loadSettingsFromServer = loadSettingsFromServer;
        // Forces hashCode to recompute, since userName, password and both flags may have changed.
        this.hashValid = false;
    }

    public static LoginCredentials load() {
        // The file is read only on the first call; later calls reuse cachedXml even if the file
        // changed on disk.
        if (cachedXml == null) {
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + SETTINGS_PATH, true);
            cachedXml = file.load();
        }
        // fromXml accepts a null root and falls back to defaults, so a null load result still
        // yields credentials with an empty user name.
        return LoginCredentials.fromXml(cachedXml);
    }

    public static void save(LoginCredentials credentials) {
        // The cache is replaced before writing; if toXml returns null it becomes null, nothing is
        // written, and the next load rereads the file.
        cachedXml = LoginCredentials.toXml(credentials);
        if (cachedXml == null) {
            return;
        }
        XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + SETTINGS_PATH, true);
        file.save(cachedXml);
    }

    public static LoginCredentials fromXml(XmlNode root) {
        try {
            PasswordHashType passwordType = null;
            String userName = null;
            String password = null;
            String firmId = null;
            String rememberPassword = null;
            String version = null;
            String loadSettingsFrmServer = null;
            // Plain attributes win; the child elements below are read only when the matching
            // attribute is absent.
            if (root != null) {
                firmId = root.getAttribute("firmId");
                rememberPassword = root.getAttribute("rememberPassword");
                loadSettingsFrmServer = root.getAttribute("loadSettingsFromServer");
                userName = root.getAttribute("userName");
                password = root.getAttribute("password");
                if (userName == null) {
                    XmlNode node = root.getChild("userName");
                    if (node != null) {
                        // This decrypt routine is also used for the password child below.
                        userName = LoginCredentials.decryptUserName(node.getValue());
                    }
                }
                if (password == null) {
                    XmlNode node = root.getChild("password");
                    if (node != null) {
                        // The decrypted text is turned into an MD5 hex hash; passwordType stays
                        // null here, so update defaults it to MD5CRYPTED unless the version
                        // attribute sets it.
                        String encryptedPass = LoginCredentials.decryptUserName(node.getValue());
                        password = Crypt.md5Hex(encryptedPass);
                    }
                }
                // Both hash elements are checked; when both exist the bcrypt one is read second,
                // so its value and type win.
                if (password == null) {
                    XmlNode node = root.getChild("md5password");
                    if (node != null) {
                        password = node.getValue();
                        passwordType = PasswordHashType.MD5CRYPTED;
                    }
                    if ((node = root.getChild("bcryptpassword")) != null) {
                        password = node.getValue();
                        passwordType = PasswordHashType.BCRYPTED;
                    }
                }
                version = root.getAttribute("version");
                // A version attribute overrides any type taken from the elements: "1" gives
                // MD5CRYPTED, "2" gives BCRYPTED, anything else leaves it as is. toXml never
                // writes this attribute.
                if (version != null) {
                    if (version.equals("1")) {
                        passwordType = PasswordHashType.MD5CRYPTED;
                    } else if (version.equals("2")) {
                        passwordType = PasswordHashType.BCRYPTED;
                    }
                }
            }
            // These defaults also apply when root is null.
            if (firmId == null) {
                firmId = ProductConfig.getDefaultFirmId();
            }
            // Boolean.parseBoolean turns any value other than a case-insensitive "true" into
            // false, while an absent rememberPassword attribute counts as true.
            boolean loadSettingsFromServer = loadSettingsFrmServer == null ? ProductConfig.isNotEquotes() : Boolean.parseBoolean(loadSettingsFrmServer);
            return new LoginCredentials(passwordType, userName, password, firmId, rememberPassword == null ? true : Boolean.parseBoolean(rememberPassword), loadSettingsFromServer);
        }
        catch (Throwable e) {
            // Any failure while reading is reported and null is returned, so callers of load must
            // handle null.
            ErrorReporter.report(e, LoginCredentials.class, "loadFromXML()");
            return null;
        }
    }

    public static XmlNode toXml(LoginCredentials credentials) {
        // Null credentials give null, which makes save skip writing.
        if (credentials == null) {
            return null;
        }
        try {
            XmlNode root = new XmlNode("login");
            root.setAttribute("firmId", credentials.getFirmId());
            XmlNode node = new XmlNode("userName");
            // Written as CDATA; the Crypt helper is built with "]]>", the sequence that ends a
            // CDATA section, as its expression.
            node.setCdata(LoginCredentials.encryptUserName(credentials.getUserName()));
            root.addChild(node);
            boolean rememberPassword = credentials.isRememberPassword();
            // The hash is written only when it is to be remembered, and only for MD5CRYPTED or
            // BCRYPTED; a PBKDF2ED password is not written. The element name tells fromXml which
            // type it was.
            if (rememberPassword) {
                if (credentials.getPasswordType() == PasswordHashType.MD5CRYPTED) {
                    node = new XmlNode("md5password");
                    node.setCdata(credentials.getPassword());
                    root.addChild(node);
                } else if (credentials.getPasswordType() == PasswordHashType.BCRYPTED) {
                    node = new XmlNode("bcryptpassword");
                    node.setCdata(credentials.getPassword());
                    root.addChild(node);
                }
            }
            // fromXml reads this back and treats an absent value as true.
            root.setAttribute("rememberPassword", String.valueOf(rememberPassword));
            root.setAttribute("loadSettingsFromServer", String.valueOf(credentials.isLoadSettingsFromServer()));
            return root;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, LoginCredentials.class, "saveToXML()");
            return null;
        }
    }

    /**
     * Built on first use and kept in the static field for later calls.
     */
    private static Crypt getCryptoHelper() {
        if (cryptoHelper == null) {
            String[] expressions = new String[]{"]]>"};
            cryptoHelper = new Crypt(expressions);
        }
        return cryptoHelper;
    }

    private static String encryptUserName(String userName) {
        return LoginCredentials.getCryptoHelper().encrypt("CRYPT_KEY_PLACEHOLDER", userName);
    }

    /**
     * Public so other code can read values written by encryptUserName; both pass the same key
     * string.
     */
    public static String decryptUserName(String crypted) {
        return LoginCredentials.getCryptoHelper().decrypt("CRYPT_KEY_PLACEHOLDER", crypted);
    }

    /**
     * Removes every double quote, then every '>', from the value.
     */
    private String sanitize(String in) {
        String source = this.removeChar(in, '\"');
        return this.removeChar(source, '>');
    }

    private String removeChar(String in, char c) {
        String source = in;
        int i;
        // Each pass cuts out the first remaining match and rescans from the start; example:
        // removing '>' from x>>y gives x>y, then xy.
        while ((i = source.indexOf(c)) >= 0) {
            source = source.substring(0, i) + source.substring(i + 1);
        }
        return source;
    }
}
