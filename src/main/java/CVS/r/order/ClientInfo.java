package CVS.r.order;

/**
 * Client machine details that an account's login reports to the server (host, addresses, client
 * name and locale).
 */
public class ClientInfo {

    private final String hostName;
    private final String hostAddress;
    private final String publicAddress;
    private final String clientName;
    private final String locale;

    public ClientInfo(String hostName, String hostAddress, String publicAddress,
            String clientName, String locale) {
        this.hostName = hostName;
        this.hostAddress = hostAddress;
        this.publicAddress = publicAddress;
        this.clientName = clientName;
        this.locale = locale;
    }

    public ClientInfo(ClientInfo that) {
        this(that.hostName, that.hostAddress, that.publicAddress, that.clientName, that.locale);
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getPublicAddress() {
        return publicAddress;
    }

    public String getClientName() {
        return clientName;
    }

    public String getLocale() {
        return locale;
    }
}
