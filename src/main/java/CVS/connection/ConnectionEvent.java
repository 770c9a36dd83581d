/*
 * Records one connection state change with its state, optional status info and creation time in
 * epoch milliseconds.
 */
package CVS.connection;

public class ConnectionEvent
{
  private String connectionName;
  private ConnectionState state;
  private StatusInfo info;
  private long timestamp;  
    
  public ConnectionEvent(String connectionName, ConnectionState state, StatusInfo info)
  {
    this.connectionName = connectionName;
    this.state = state;
    this.info = info;
    
    // The time is taken when the event is built, not when listeners receive it.
    timestamp = System.currentTimeMillis();
  }
  
  public ConnectionState getState()
  {
    return state;
  }
  
  public StatusInfo getInfo()
  {
    return info;
  }
  
  public long getTimestamp()
  {
    return timestamp;
  }
}
