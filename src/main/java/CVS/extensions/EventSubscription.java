/*
 * Owns one ConnectionStateListener and adds it to or removes it from the ServiceLocator's state
 * listeners; release releases that listener, which drops its callback.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;

class EventSubscription extends LifecycleObject
{
  private ConnectionStateListener listener;
  
  public EventSubscription(StatusCallback callback) {
    this.listener = new ConnectionStateListener(this, callback);
  }
 
  @Override
  public synchronized void release() {
    if (isReleased2()) {
      return;
    }
    
    if (listener != null) {
      listener.release();
    }
    
    super.release();
  }

  /**
   * Registers the same listener instance on every call.
   */
  public void subscribe() {
    if(listener != null) {
      ServiceLocator.getInstance().addStateListener(listener);
    }
  }
  
  public void unsubscribe(){
    if(listener!= null) {
      ServiceLocator.getInstance().removeStateListener(listener);
    }
  }  
}
