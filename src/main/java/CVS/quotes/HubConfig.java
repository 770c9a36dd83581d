package CVS.quotes;

import java.util.Objects;

/**
 * This class represents the hub configuration properties.
 */
public class HubConfig
{
    private boolean webSecure;
    private String webHost;
    private int webPort;
    private String webPath;
    
    private boolean srvSecure;
    private String srvHost;
    private int srvPort;
    private String srvPath;
    
    /**
     * Only package code can build this; a port of 0 means no port was given in the XML.
     */
    HubConfig(
            ServerConfig con, 
            boolean web_secure, 
            String web_host, 
            int web_port, 
            String web_path,
            boolean srv_secure,
            String srv_host, 
            int srv_port,
            String srv_path)
    {
        super();
        
        // The config must be non-null; it is checked but not stored.
        Objects.requireNonNull(con);
        this.webSecure = web_secure;
        this.webHost = web_host;
        this.webPort = web_port;
        this.webPath = web_path;
        this.srvSecure = srv_secure;
        this.srvHost = srv_host;
        this.srvPort = srv_port;
        this.srvPath = srv_path;
    }

    /**
     * TRUE when this feed mode is secure.
     * @return the isWebSecure
     */
    public boolean isWebSecure()
    {
        return webSecure;
    }

    /**
     * Get the web host name.
     * @return the webHost
     */
    public String getWebHost()
    {
        return webHost;
    }

    /**
     * Get the web port number.
     * @return the webPort
     */
    public int getWebPort()
    {
        return webPort;
    }

    /**
     * Get the web page path.
     * @return the webPath
     */
    public String getWebPath()
    {
        return webPath;
    }

    /**
     * TRUE when this server mode is secure.
     * @return the isSrvSecure
     */
    public boolean isSrvSecure()
    {
        return srvSecure;
    }

    /**
     * Get the server host name.
     * @return the srvHost
     */
    public String getSrvHost()
    {
        return srvHost;
    }

    /**
     * Get the server port number.
     * @return the srvPort
     */
    public int getSrvPort()
    {
        return srvPort;
    }
}
