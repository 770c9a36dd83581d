/*
 * Callback that receives an order leg through onEvent.
 */
package app.reject;

import CVS.r.order.OrderLeg;

public interface Listener {
  
  public void onEvent(OrderLeg ol);
}
