/*
 * Immutable holder of a load-balance mode and a primary and a secondary host and port.
 * MdpConfig.setServers copies one by passing its getters back into this constructor.
 */
package CVS.quotes;

public class FailoverConfig
{
  private LoadBalanceMode mode;
  private String primaryHost;
  private String secondaryHost;
  private int primaryPort;
  private int secondaryPort;


  /**
   * A null mode becomes BALANCED, and hosts and ports are stored unchecked.
   */
  public FailoverConfig(LoadBalanceMode mode, String primaryHost, int primaryPort, String secondaryHost, int secondaryPort)
  {
    if (mode == null)
    {
      mode = LoadBalanceMode.BALANCED;
    }

    this.mode = mode;
    this.primaryHost = primaryHost;
    this.primaryPort = primaryPort;
    this.secondaryHost = secondaryHost;
    this.secondaryPort = secondaryPort;
  }


  public LoadBalanceMode getMode()
  {
    return this.mode;
  }


  public String getPrimaryHost()
  {
    return this.primaryHost;
  }


  public int getPrimaryPort()
  {
    return this.primaryPort;
  }


  public String getSecondaryHost()
  {
    return this.secondaryHost;
  }


  public int getSecondaryPort()
  {
    return this.secondaryPort;
  }
}
