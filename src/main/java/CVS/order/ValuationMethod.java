package CVS.order;

/**
 * Enumeration for all the possible ValuationMethod field values.
 */
public enum ValuationMethod
{
  /**
   * valueOf accepts only these exact names, and any other string throws IllegalArgumentException.
   */
  LAST_TRADE,
  BID_ASK,
  MARKED_TO_MARKET
}
