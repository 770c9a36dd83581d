package CVS.order;

/**
 * Logic event types.
 *
 */

public enum EventType
{
  /**
   * Pure informational messages.
   */
  INFO,
  
  /**
   * Information that might need to be brought to the user attention but is not
   * fatal.
   */
  WARNING,
  
  /**
   * Information that indicates the action for which this event is response
   * failed.
   */
  ERROR,
  
  /**
   * A new fill was executed.
   */
  NEW_FILL,
  
  /**
   * A new fill was executed but with errors.
   */
  NEW_FILL_WITH_ERROR,
  
  /**
   * A new partial fill was executed.
   */
  PARTIAL_FILL,
  
  /**
   * A new partial fill was executed but with errors.
   */
  PARTIAL_FILL_WITH_ERROR,
  
  /**
   * A fill that was reported as a busted trade.
   */
  BUSTED_FILL,
  
  /**
   * A fill within the order changed in some of its properties.
   */
  FILL_CHANGED,
  
  /**
   * An order status changed.
   */
  ORDER_STATUS,
  
  /**
   * An order was placed.
   */
  ORDER_PLACED,
  
  /**
   * An order was replaced.
   */
  ORDER_REPLACED,
  
  /**
   * An order was rejected.
   */
  ORDER_REJECTED,
  
  /**
   * An opposite order is declined.
   */
  ORDER_OPPOSITE_DECLINED,
  
  /**
   * An order is suspended.
   */
  ORDER_SUSPENDED,
  
  /**
   * An unsolicited cancel was received for an order.
   */
  UNSOLICITED_CANCEL,
  
  /**
   * An account property changed.
   */
  ACCOUNT,
  
  /**
   * A system message.
   */
  SYSTEM,

  /**
   * We are connected to the server.
   */
  CONNECTED,
  
  /**
   * We are disconnected from the server.
   */
  DISCONNECTED,
  
  /**
   * There is no response from the server.
   */
  TIMEOUT,
  
  /**
   * The password is expired.
   */
  PASSWORD_EXPIRED,

  /**
   * Cancel order rejected.
   */
  CANCEL_ORDER_REJECT,

  /**
   * Pending Care Order
   */
  PENDING_CARE_ORDER
  
}
