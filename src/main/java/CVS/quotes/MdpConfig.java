/*
 * Named config, enabled by default, holding a GatewayRoute, a PortRange and a FailoverConfig. Each
 * setter ignores null and otherwise stores a new object built from the argument's getters.
 * Equality and hashCode depend on the name alone.
 */
package CVS.quotes;

import CVS.LifecycleObject;

public class MdpConfig extends LifecycleObject
{
  private boolean enabled = true;
  private String name;
  private GatewayRoute endpoint;
  private PortRange ports;
  private FailoverConfig servers;


  /**
   * Defaults come from Network.CXX's connection points using the front entry, with ports 8001 to
   * 8005 and a balanced server pair on port 8765. The name stays null until setName is called.
   */
  public MdpConfig()
  {
    Network point = Network.CXX;
    ConnectionPoints points = point.getEndpoints();
    this.endpoint = new GatewayRoute(point, ConfigType.ORDER_ENTRY, null, null, points.getLastPoint());
    this.ports = new PortRange(8001, 8005);
    this.servers = new FailoverConfig(LoadBalanceMode.BALANCED, "mdp1.feed.example", 8765, "mdp2.feed.example", 8765);
  }


  /**
   * Clears the three held objects, so their getters return null afterwards.
   */
  public void release()
  {
    if (this.isReleased2())
      return;

    this.endpoint = null;
    this.ports = null;
    this.servers = null;
    super.release();
  }


  public String toString()
  {
    return this.name;
  }


  public boolean isEnabled()
  {
    return this.enabled;
  }


  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }


  public String getName()
  {
    return this.name;
  }


  public void setName(String name)
  {
    this.name = name;
  }


  public GatewayRoute getEndpoint()
  {
    return this.endpoint;
  }


  public void setEndpoint(GatewayRoute endpoint)
  {
    if (endpoint == null)
    {
      return;
    }
    else
    {
      this.endpoint = new GatewayRoute(endpoint.getNetwork(), endpoint.getEndpoint(), endpoint.getHost(), endpoint.getLabel(), endpoint.getAdapter());
    }
  }


  public PortRange getPorts()
  {
    return this.ports;
  }


  public void setPorts(PortRange ports)
  {
    if (ports == null)
    {
      return;
    }
    else
    {
      this.ports = new PortRange(ports.getStart(), ports.getEnd());
    }
  }


  public FailoverConfig getServers()
  {
    return this.servers;
  }


  public void setServers(FailoverConfig servers)
  {
    if (servers == null)
    {
      return;
    }
    else
    {
      this.servers = new FailoverConfig(servers.getMode(), servers.getPrimaryHost(),
          servers.getPrimaryPort(), servers.getSecondaryHost(), servers.getSecondaryPort());
    }
  }


  /**
   * Dereferences this.name, so the name must be set before equals is called on this instance.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof MdpConfig)
    {
      MdpConfig other = (MdpConfig)obj;
      return this.name.equals(other.name);
    }
    else
    {
      return false;
    }
  }


  /**
   * Yields 31 plus the name's hash, or 31 when the name is null.
   */
  public int hashCode()
  {
    int prime = 31;
    byte result = 1;
    int result1 = 31 * result + (this.name == null ? 0 : this.name.hashCode());
    return result1;
  }
}
