package CVS.order;

/**
 * What type of report this is.
 *
 */

public enum ReportType
{
  /**
   * The order/replace passed the server checks.
   */
  ACKNOWLEDGE,
  /**
   * A response to the order/replace.
   */
  RESPONSE,
  /**
   * A timed hold applied to the order.
   */
  TIMED,
  /**
   * Execution of the order/replace started.
   */
  EXECUTION_STARTED,
  /**
   *  The order is no longer on the market.
   */ 
  ALL_DONE,
  /**
   * An alert for the order.
   */
  ALERT
}
