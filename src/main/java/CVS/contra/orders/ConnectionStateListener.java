package CVS.contra.orders;

import CVS.events.NoOpParkCareListener;
import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;

/**
 * One of the listeners to order events. When the connection is made or lost, a refresh of the model is scheduled.
 */
class ConnectionStateListener extends NoOpParkCareListener {
  
  /**
   * The model this listener is set for.
   */
  final ContraOrderModel owner;

  /**
   * Allocate a new listener.
   */
  ConnectionStateListener ( ContraOrderModel o ) {
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
  }
   
  /**
   * {@inheritDoc}
   */
  @Override
  public void fireConnectionStatusUpdated ( AccountDescriptor d ) { 
    // Only connecting and disconnecting trigger a refresh. Other connection kinds are ignored.
    ConnectionState s = d.getKind();
    if ( s == ConnectionState.CONNECTED || s == ConnectionState.DISCONNECTED ) {
      owner.scheduleRefresh();
    }
  }
}
