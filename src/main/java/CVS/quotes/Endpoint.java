/*
 * Immutable host and port pair; both are set once in the constructor.
 */
package CVS.quotes;

public class Endpoint {

    private String host;

    private int port;

    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
