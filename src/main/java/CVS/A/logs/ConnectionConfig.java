/*
 * Holds the login credentials, a compression flag and up to two server endpoints, one per
 * ServerType, and derives the wss URL used to connect. Lookups with a type that matches neither
 * constant return null, 0 or null, and compression starts out on.
 */
package CVS.A.logs;

import CVS.quotes.AuthConfig;

public class ConnectionConfig
{
    private AuthConfig credentials;
    private String primaryHost;
    private int primaryPort;
    private String alternateHost;
    private int alternatePort;
    private Boolean compressed = true;

    public AuthConfig getCredentials()
    {
        return credentials;
    }

    public void setCredentials(AuthConfig credentials)
    {
        this.credentials = credentials;
    }

    public Boolean getCompressed()
    {
        return compressed;
    }

    public void setCompressed(Boolean compressed)
    {
        this.compressed = compressed;
    }

    /**
     * An empty host is stored as null, so later lookups treat that server as not configured; a
     * type that matches neither constant changes nothing.
     */
    public void setServer(ServerType type, String host, int port)
    {
        if (host != null && host.isEmpty())
            host = null;

        if (type == ServerType.PRIMARY)
        {
            primaryHost = host;
            primaryPort = port;
        }
        else if (type == ServerType.ALTERNATE)
        {
            alternateHost = host;
            alternatePort = port;
        }
    }

    public String getHost(ServerType type)
    {
        if (type == ServerType.PRIMARY)
            return primaryHost;

        if (type == ServerType.ALTERNATE)
            return alternateHost;

        return null;
    }

    public int getPort(ServerType type)
    {
        if (type == ServerType.PRIMARY)
            return primaryPort;

        if (type == ServerType.ALTERNATE)
            return alternatePort;

        return 0;
    }

    /**
     * Builds a URL with the wss scheme only when the host is set and the port is positive, and
     * returns null otherwise. Example: a host with port 0 gives null.
     */
    public String getUrl(ServerType type)
    {
        if (type == ServerType.PRIMARY && primaryHost != null && primaryPort > 0)
            return "wss://" + primaryHost + ":" + primaryPort;

        if (type == ServerType.ALTERNATE && alternateHost != null && alternatePort > 0)
            return "wss://" + alternateHost + ":" + alternatePort;

        return null;
    }
}
