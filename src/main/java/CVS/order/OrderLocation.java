package CVS.order;

/**
 * Enumeration for all the possible OrderLocation field values.
 */
public enum OrderLocation
{
  /**
   * Reordering these constants changes their ordinal() values and compareTo ordering.
   */
  IN_WORKSTATION,
  AT_EXCHANGE,
  PURGED,
  RECALL_SUBMITTED,
  RECALL_PENDING_WITH_EXCHANGE,
  SEND_TO_EXCHANGE_SUBMITTED
  
}
