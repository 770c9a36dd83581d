/*
 * Holds the SMTP connection, credential and address settings as a lazily created singleton, stored
 * in a per-user XML file. The constructor derives the file path from the current user name, loads
 * any existing file into the fields and clears the failure flag. Setters validate or trim their
 * input and clear the send-failed flag only when a value really changes, so a failure recorded
 * with setSendFailed lasts until the configuration is edited. save() writes all fields back as
 * attributes of one 'config' node. When called on the Swing event thread, it hands the write to a
 * SmtpConfigSaveTask.
 */
package CVS.G.email;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Represents all configuration properties related to SMTP email.
 */
public class SmtpConfig {

    /**
     * Static, but assigned on each constructor run, so after resetInstance the next getInstance
     * can point it at another user's file.
     */
    private static String configFilePath;

    private SmtpSecurity security = SmtpSecurity.NONE;
    private String host;
    /**
     * -1 means no port is set; isConfigured rejects anything outside 1 to 65535.
     */
    private int port = -1;

    /**
     * Timeouts are in milliseconds, 10 seconds by default, which is also the lowest value the
     * setters accept.
     */
    private int connectionTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int writeTimeout = 10 * 1000;

    // Credentials
    private String username;
    private String password;
    private String senderEmail;
    private String recipientEmail;

    /**
     * When true, the matching getter returns Provisioning's recipient address instead of the
     * stored field.
     */
    private boolean useDefaultSender = true;
    private boolean useDefaultRecipient = true;

    /**
     * Not persisted; each new instance starts with it false.
     */
    private boolean sendFailed;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile SmtpConfig instance;

    private SmtpConfig() {
        String userName = ServiceLocator.getInstance().getUserName();
        // For user name U the file is the settings folder string followed by config_smtp_U.xml,
        // joined by plain concatenation.
        configFilePath = CVSApplication.getSettingsFolder() + "config_smtp_" + userName + ".xml";
        load();
        resetSendFailed();
    }

    /**
     * @return The cached SMTP configuration instance.
     */
    public static SmtpConfig getInstance() {
        if (instance == null) {
            synchronized (SmtpConfig.class) {
                // The second check, inside the lock, stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new SmtpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the instance of the configuration to be reloaded on next call to {@link CVS.util.email.SmtpConfig#getInstance()}
     */
    public static void resetInstance() {
        // Only drops the reference: holders of the old instance keep using it, and the next
        // getInstance reloads from disk.
        instance = null;
    }

    private void load() {

        try {
            XmlFile xmlFile = new XmlFile(configFilePath, true);
            // A missing file leaves every field at its default.
            if (xmlFile.exists()) {
                XmlNode rootNode = xmlFile.load();
                loadFromNode(rootNode);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, this.getClass());
        }
    }

    private void loadFromNode(XmlNode rootNode) {

        try {

            // Each attribute overrides its field only when present. All parsing shares one try, so
            // a non-numeric port stops reading at that point: the timeouts and security after it
            // keep their defaults, while the strings and flags before it are already set.
            String raw = rootNode.getAttribute("host");
            if (raw != null) {
                host = raw;
            }

            raw = rootNode.getAttribute("username");
            if (raw != null) {
                username = raw;
            }

            raw = rootNode.getAttribute("password");
            if (raw != null) {
                password = raw;
            }

            raw = rootNode.getAttribute("senderEmailAddress");
            if (raw != null) {
                senderEmail = raw;
            }

            raw = rootNode.getAttribute("recipientEmailAddress");
            if (raw != null) {
                recipientEmail = raw;
            }

            raw = rootNode.getAttribute("useDefaultForSender");
            if (raw != null) {
                // Boolean.valueOf gives true only for 'true' in any letter case; any other text
                // gives false.
                useDefaultSender = Boolean.valueOf(raw);
            }

            raw = rootNode.getAttribute("useDefaultForRecipient");
            if (raw != null) {
                useDefaultRecipient = Boolean.valueOf(raw);
            }

            raw = rootNode.getAttribute("port");
            if (raw != null) {
                port = Integer.parseInt(raw);
            }

            raw = rootNode.getAttribute("connectionTimeout");
            if (raw != null) {
                connectionTimeout = Integer.parseInt(raw);
            }

            raw = rootNode.getAttribute("connectionReadTimeout");
            if (raw != null) {
                readTimeout = Integer.parseInt(raw);
            }

            raw = rootNode.getAttribute("connectionWriteTimeout");
            if (raw != null) {
                writeTimeout = Integer.parseInt(raw);
            }

            raw = rootNode.getAttribute("security");
            if (raw != null) {
                security = SmtpSecurity.fromProtocolName(raw);
            }

        } catch (Exception ex2) {
            ErrorReporter.report(ex2, this.getClass());
        }
    }

    /**
     * Persists the current SMTP configuration.
     * <p>
     * Note: May be called on the Swing EDT safely.
     */
    public void save() {
        // On the event thread the save is handed off to a background task.
        if (SwingUtils.isOnEventThread()) {
            // The task calls save() again; when it runs off the event thread it reaches the file
            // write below. This call therefore returns before anything is written.
            ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new SmtpConfigSaveTask(this));
            return;
        }
        try {
            XmlFile xmlFile = new XmlFile(configFilePath, true);
            xmlFile.save(toNode());
        } catch (Exception ex1) {
            ErrorReporter.report(ex1, this.getClass());
        }
    }

    private XmlNode toNode() {

        XmlNode rootNode = new XmlNode("config");

        // Null strings are left out rather than written, so load keeps them null. The flags,
        // numbers and security are always written.
        if (host != null) {
            rootNode.setAttribute("host", host);
        }
        if (username != null) {
            rootNode.setAttribute("username", username);
        }
        if (password != null) {
            rootNode.setAttribute("password", password);
        }
        if (senderEmail != null) {
            rootNode.setAttribute("senderEmailAddress", senderEmail);
        }
        if (recipientEmail != null) {
            rootNode.setAttribute("recipientEmailAddress", recipientEmail);
        }
        rootNode.setAttribute("useDefaultForSender", String.valueOf(useDefaultSender));
        rootNode.setAttribute("useDefaultForRecipient", String.valueOf(useDefaultRecipient));
        rootNode.setAttribute("port", String.valueOf(port));
        rootNode.setAttribute("connectionTimeout", String.valueOf(connectionTimeout));
        rootNode.setAttribute("connectionReadTimeout", String.valueOf(readTimeout));
        rootNode.setAttribute("connectionWriteTimeout", String.valueOf(writeTimeout));
        rootNode.setAttribute("security", security.getProtocolName());

        return rootNode;
    }

    /**
     * @return Whether this instance contains all the required details for sending an email via this SMTP configuration.
     */
    public boolean isConfigured() {
        // Port 25 with a non-empty host passes. The default -1, or 0, fails, and then the
        // addresses are never checked.
        boolean hasHost = host != null && !host.isEmpty() && port > 0 && port <= 65535;

        if (hasHost) {
            boolean senderSet = senderEmail != null && !senderEmail.isEmpty();
            // Both default flags fall back to the same Provisioning address, so with both on, one
            // non-empty provisioned address satisfies sender and recipient alike.
            String toggledSender = Provisioning.getInstance().getRecipientAddress();
            if (useDefaultSender) {
                senderSet = toggledSender != null && !toggledSender.isEmpty();
            }

            boolean recipientSet = recipientEmail != null && !recipientEmail.isEmpty();
            if (useDefaultRecipient) {
                recipientSet = toggledSender != null && !toggledSender.isEmpty();
            }

            return senderSet && recipientSet;
        }

        return false;
    }

    /**
     * Clears the flag indicating this configuration has failed in reaching the destination host.
     */
    public void resetSendFailed() {

        if (sendFailed) {
            // An event is reported only when the flag actually goes from failed to cleared.
            EventReporter.report("SmtpConfig - Reset failed email falg", this.getClass());
        }

        sendFailed = false;
    }

    /**
     * @return Whether this configuration has failed in reaching the destination host.
     */
    public boolean hasSendFailed() {
        return sendFailed;
    }

    /**
     * Sets whether this configuration has failed in reaching the destination host.
     *
     * @param successful Whether sending the email succeeded
     */
    public void setSendFailed(boolean successful) {

        // The argument means success, and the flag stores its opposite. An event is logged only on
        // the change from not failed to failed, so repeated failures log once.
        if (successful || sendFailed) {
            // NOP
        } else {
            EventReporter.report("SmtpConfig - Failed to send email, something with the smtp configration is not correct.", this.getClass());
        }

        sendFailed = !successful;

    }

    /**
     * @return The current security configuration
     */
    public SmtpSecurity getSecurity() {
        return security;
    }

    public void setSecurity(SmtpSecurity value) {
        // Null is ignored and does not clear the failure flag.
        if (value != null) {
            security = value;
        }
    }

    public String getHost() {
        return host;
    }

    /**
     * Updates the SMTP host.
     *
     * @param h the SMTP host.
     */
    public void setHost(String h) {
        if (h == null) {
            if (host != null) {
                host = null;
                resetSendFailed();
            }
        } else {
            // Surrounding spaces are dropped before comparing, so ' host ' after 'host' changes
            // nothing and keeps the failure flag.
            String snh = h.trim();
            if (!snh.equals(host)) {
                host = snh;
                resetSendFailed();
            }
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Updates the port number used.
     * <p>
     * Note that valid ports are in [1, 65535]. Anything else is ignored.
     *
     * @param p the SMTP port.
     */
    public void setPort(int p) {
        // Out-of-range values such as 0 or 70000 are dropped without notice, and the old port
        // stays.
        if (p > 0 && p <= 65535) {
            if (port != p) {
                port = p;
                resetSendFailed();
            }
        }
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(int ms) {
        // Values below 10000 ms are ignored; for example, 5000 leaves the timeout unchanged.
        if (ms >= 10 * 1000) {
            if (this.connectionTimeout != ms) {
                this.connectionTimeout = ms;
                resetSendFailed();
            }
        }
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int ms) {
        if (ms >= 10 * 1000) {
            if (this.readTimeout != ms) {
                this.readTimeout = ms;
                resetSendFailed();
            }
        }
    }

    public int getWriteTimeout() {
        return this.writeTimeout;
    }

    public void setWriteTimeout(int ms) {
        if (ms >= 10 * 1000) {
            if (this.writeTimeout != ms) {
                this.writeTimeout = ms;
                resetSendFailed();
            }
        }
    }

    public String getUsername() {
        return username;
    }

    /**
     * Updates the username.
     *
     * @param usr the username
     */
    public void setUsername(String usr) {
        if (usr == null) {
            if (username != null) {
                username = null;
                resetSendFailed();
            }
        } else {
            String suser = usr.trim();
            if (!suser.equals(username)) {
                username = suser;
                resetSendFailed();
            }
        }
    }

    public String getPassword() {
        return password;
    }

    /**
     * Updates the password.
     *
     * @param pwd the password
     */
    public void setPassword(String pwd) {

        if (pwd == null) {
            if (password != null) {
                password = null;
                resetSendFailed();
            }
        } else {
            // Unlike the other text setters, the password is not trimmed, so spaces at either end
            // are kept and count as a change.
            String spwd = pwd;
            if (!spwd.equals(password)) {
                password = spwd;
                resetSendFailed();
            }
        }
    }

    /**
     *
     * @return the sender email.
     */
    public String getSenderEmail() {
        if (useDefaultSender) {
            // The default sender is taken from Provisioning's recipient address, the same value
            // getRecipientEmail returns by default.
            return Provisioning.getInstance().getRecipientAddress();
        }
        return senderEmail;
    }

    public String getDefaultSenderEmail() {
        return Provisioning.getInstance().getRecipientAddress();
    }

    /**
     *
     * @return sender email that may be stored in the config. Only use when the storage implementation needs the persisted stored data.
     */
    public String getStoredSenderEmail() {
        // Returns the stored field even when useDefaultSender makes getSenderEmail ignore it.
        return senderEmail;
    }


    /**
     * Updates the sender email address
     *
     * @param email The configured sender address
     */
    public void setSenderEmail(String email) {
        if (email == null) {
            if (senderEmail != null) {
                senderEmail = null;
                resetSendFailed();
            }
        } else {
            String semail = email.trim();
            if (!semail.equals(senderEmail)) {
                senderEmail = semail;
                resetSendFailed();
            }
        }
    }

    /**
     * @return recipient email address
     */
    public String getRecipientEmail() {
        if (useDefaultRecipient) {
            return Provisioning.getInstance().getRecipientAddress();
        }
        return recipientEmail;
    }

    /**
     * @return recipient email that may be stored in the config. Only use when storage implementation needs the persisted stored data.
     */
    public String getStoredRecipientEmail() {
        return recipientEmail;
    }

    /**
     * Updates the recipient email
     *
     * @param email The configured recipient address
     */
    public void setRecipientEmail(String email) {
        if (email == null) {
            if (recipientEmail != null) {
                recipientEmail = null;
                resetSendFailed();
            }
        } else {
            String remail = email.trim();
            if (!remail.equals(recipientEmail)) {
                recipientEmail = remail;
                resetSendFailed();
            }
        }
    }

    public void setUseDefaultSender(boolean flag) {
        // Toggling either default flag changes which address is used, so the failure flag is
        // cleared.
        if (useDefaultSender != flag) {
            useDefaultSender = flag;
            resetSendFailed();
        }
    }

    public boolean isUseDefaultSender() {
        return useDefaultSender;
    }

    public void setUseDefaultRecipient(boolean flag) {
        if (useDefaultRecipient != flag) {
            useDefaultRecipient = flag;
            resetSendFailed();
        }
    }

    public boolean isUseDefaultRecipient() {
        return useDefaultRecipient;
    }
}
