/*
 * Callback that receives each ConnectionEvent posted to an enabled ConnectionEventHub.
 */
package CVS.connection;

public interface ConnectionEventListener
{
  public void onConnectionEvent(ConnectionEvent event);
}
