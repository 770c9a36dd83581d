package CVS.order;

/**
 * Enumeration for all the possible TradeableStatus field values.
 */
public enum TradeableStatus
{
  /**
   * Constant names double as toString output, so renaming one alters its string form.
   */
  INDICATIVE,
  TRADEABLE,
  RESTRICTED_TRADEABLE,
  COUNTER_TRADEABLE,
  INITIALLY_TRADEABLE
}
