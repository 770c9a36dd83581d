/*
 * Shared hub, obtained through a cached pool, that records connection events and fans them out to
 * registered listeners. postEvent accepts events only after enable(); until then, and after
 * disable(), it drops them, and disable also empties the history. Delivery is synchronous on the
 * posting thread, in registration order.
 */
package CVS.connection;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class ConnectionEventHub
{
  // *****************************************************
  // Static part
  
  private static ConnectionEventHubPool pool = new ConnectionEventHubPool();  
  
  public static ConnectionEventHub getInstance()
  {
    return (ConnectionEventHub)pool.getOrCreate();
  }
  
  // *********************************************
  // Instance part
  
  private ObjectList eventQueue;
  private ObjectList listeners;
  
  /**
   * False by default, so a fresh hub drops every event until enable is called.
   */
  private boolean enabled;
    
  ConnectionEventHub()
  {    
    eventQueue = new ObjectList(5);
    listeners = new ObjectList(1);
  }
  
  /**
   * Called by the pool when the cached hub is disposed; both lists are released.
   */
  final void clear()
  {
    eventQueue.release();
    listeners.release();
  }
  
  public void postEvent(ConnectionEvent event)
  {
    if(!enabled)
      return;
    
    eventQueue.add(event);
    notifyListeners(event);
  }
    
  public ObjectListView getEventHistory()
  {
    return eventQueue.getView();
  }
  
  public void enable()
  {
    enabled = true;
  }
  
  public void disable()
  {
    enabled = false;
    eventQueue.clear();
  }
  
  public void addListener(ConnectionEventListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(ConnectionEventListener listener)
  {
    // Removal is by identity, so a different but equal listener stays registered.
    listeners.removeIdentity(listener);
  }
  
  private void notifyListeners(ConnectionEvent event)
  {
    for(int i = 0; i < listeners.size(); i++)
    {
      ConnectionEventListener listener = (ConnectionEventListener)listeners.get(i);
      // A failing listener is reported and the remaining listeners are still notified.
      try
      {
        listener.onConnectionEvent(event);        
      }
      catch(Throwable any)
      {
        ErrorReporter.report(any, getClass(), "connection events notification");
      }
    }
  }
}
