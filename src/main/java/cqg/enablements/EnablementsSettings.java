package cqg.enablements;

/**
 * Where the CQG user enablements web service is reached: host, port, service path, whether the
 * connection uses SSL, and the prefix of the SOAPAction header.
 */
class EnablementsSettings
{
    private final String host;
    private final int port;
    private final String path;
    private final boolean ssl;
    private final String soapActionBase;

    EnablementsSettings(String host, int port, String path, boolean ssl, String soapActionBase)
    {
        this.host = host;
        this.port = port;
        this.path = path;
        this.ssl = ssl;
        this.soapActionBase = soapActionBase;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isSsl()
    {
        return ssl;
    }

    public String getSoapActionBase()
    {
        return soapActionBase;
    }
}
