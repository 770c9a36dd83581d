/*
 * Holds the host and port a connection was opened to and builds the host:port text once, which
 * toString returns for log and error messages.
 */
package CVS.connection;

import java.util.Objects;

public class ServerAddress {

    private String host;
    private int port;
    private String displayName;

    ServerAddress(XmlConnection owner, String host, int port) {
        Objects.requireNonNull(owner);
        this.host = host;
        this.port = port;
        displayName = host + ":" + String.valueOf(port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return displayName;
    }

}
