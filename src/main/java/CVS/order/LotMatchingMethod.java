package CVS.order;

/**
 * Enumeration for all the possible LotMatchingMethod field values.
 */
public enum LotMatchingMethod
{
  /**
   * Reordering these constants changes ordinal() and compareTo results for this enum.
   */
  INTRADAY_FIRST_FIFO,
  INTRADAY_FIRST_PRICE_ORDERED_FIFO,
  FIFO,
  LIFO	
}
