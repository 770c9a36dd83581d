package CVS.order;

/**
 * Type of trigger for a stop order.
 *
 */
public enum StopTrigger
{
  /**
   * Declaration order sets ordinal(), so UNDETERMINED, declared last, has ordinal 8.
   */
  AT_MARKET,
  ABOVE_MARKET,
  ABOVE_MARKET_BID_SIDE,
  BELOW_MARKET,
  BELOW_MARKET_ASK_SIDE,
  ON_LAST,
  ON_BID,
  ON_ASK,
  UNDETERMINED
}
