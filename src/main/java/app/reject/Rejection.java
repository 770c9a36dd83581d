/*
 * Mutable result of a request; accepted starts false until it is set.
 */
package app.reject;

import CVS.r.order.OrderLeg;

public class Rejection {

  public OrderLeg rfq;
  public boolean accepted = false;
  public RejectReason reason;
  public String message;
}
