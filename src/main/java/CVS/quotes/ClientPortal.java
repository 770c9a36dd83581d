package CVS.quotes;

import java.util.Objects;

/**
 * This class represents the client portal configuration parameters.
 */
public class ClientPortal {
    
    private String host;
    private int port;
    
    /**
     * Only package code can build this; the config must be non-null but is not kept.
     */
    ClientPortal(ServerConfig config, String host, int port) {
        super();
        
        Objects.requireNonNull(config);
        
        this.host = host;
        this.port = port;
    }

    /**
     * Get the client portal host name.
     * 
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Get the client portal port number.
     * 
     * @return the port
     */
    public int getPort() {
        return port;
    }
}
