package CVS.dom.connection;

/**
 * The kind of order.  
 *  
 */
public enum OrderKind
{
  /**
   * This is a fill.
   */
  FILL,
  /**
   * This is an open order.
   */
  OPEN,
  /**
   * This is a net position.
   */
  NET,
}
