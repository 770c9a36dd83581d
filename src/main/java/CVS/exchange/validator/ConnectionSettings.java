/*
 * Holds the host, the port and four text values of one connection. They are set in the constructor
 * and exposed only through getters, and ExchangeValidator reads them to fill its login request.
 */
package CVS.exchange.validator;

/**
 * Settings of a connection
 */
public class ConnectionSettings
{
  private String host;
  private int port;
  private String user;
  private String password;
  private String sender;
  private String firmId;

  public ConnectionSettings(String host, int port,  String user, String password, String sender, String firmId)
  {
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
    this.sender = sender;
    this.firmId = firmId;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public String getUser()
  {
    return user;
  }

  public String getPassword()
  {
    return password;
  }

  public String getSender()
  {
    return sender;
  }

  public String getFirmId()
  {
    return firmId;
  }

}
