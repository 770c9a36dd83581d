/*
 * Translates connection-state changes from the ServiceLocator into StatusCallback notifications
 * keyed by a user@display:code id, until the listener is released.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.quotes.ConnectionState;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StateListener2;

import java.util.Objects;

class ConnectionStateListener extends LifecycleObject implements StateListener2
{
  /**
   * Cleared on release, so any state events that arrive later are ignored.
   */
  private StatusCallback callback;
  
  public ConnectionStateListener(EventSubscription owner, StatusCallback callback){
    super();
    
    // owner is only null-checked; it is not kept.
    Objects.requireNonNull(owner);
    this.callback = callback;
  }
  
  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    callback = null;

    super.release();
  }
  
  @Override
  public void onStateChanged(ConnectionState old, ConnectionState current){
    if(callback != null){
      
      String id = (ServiceLocator.getInstance().getUserName() + "@"
          + ServiceLocator.getInstance().getDisplayName()+ ":" + ServiceLocator.getInstance().getCode());
      
      String state = current.toString();
      // Only states whose text contains CONNECT are forwarded; the reconnect states are folded
      // into their plain forms, so RECONNECTING is reported as CONNECTING and RECONNECTED as
      // CONNECTED.
      if (state.contains("CONNECT")) {
        if (current == ConnectionState.RECONNECTING) {
          state = ConnectionState.CONNECTING.toString();
        } else if (current == ConnectionState.RECONNECTED) {
          state = ConnectionState.CONNECTED.toString();
        }
        callback.onStatusChanged(id, state);
      }
    }    
  }
}
