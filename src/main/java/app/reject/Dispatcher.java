/*
 * Takes Listener registrations and turns a request for an order leg into a Rejection result.
 */
package app.reject;

import CVS.r.api.SessionException;
import CVS.r.order.OrderLeg;

public interface Dispatcher {
  
  public void addListener(Listener listener);
  
  public void removeListener(Listener listener);
  
  public Rejection request(OrderLeg leg) throws SessionException;
}
