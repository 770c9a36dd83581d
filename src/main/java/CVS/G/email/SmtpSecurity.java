package CVS.G.email;

import CVS.i18n.Messages;

/**
 * Transport security protocols
 */
public enum SmtpSecurity {
    NONE("NONE", "id_none"),
    TLS("SSL/TLS", "id_smtp_ssl_tls"),
    STARTTLS("STARTTLS", "id_smtp_starttls");

    private String protocolName;
    private String messageKey; // for internationalization

    SmtpSecurity(String protocolName, String messageKey) {
        this.protocolName = protocolName;
        this.messageKey = messageKey;
    }

    public String getProtocolName() {
        return protocolName;
    }

    /**
     * Get SmtpSecurity from protocol name
     * @param protocolName "NONE", "SSL/TLS", "STARTTLS"
     * @return Return SmtpSecurity or null if no match
     */
    public static SmtpSecurity fromProtocolName(String protocolName) {
        if (protocolName == null)
            return null;
        for (SmtpSecurity security : values()) {
            if (security.getProtocolName().equals(protocolName))
                return security;
        }
        return null;
    }

    @Override
    public String toString() {
        return Messages.getMessage("Properties", messageKey);
    }
}
