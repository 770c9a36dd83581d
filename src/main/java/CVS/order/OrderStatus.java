/*
 * Lists the status values an order can take, covering pending, working, filled, canceled,
 * rejected, held and parked states, among others.
 */
package CVS.order;

/**
 * Enumeration for all the possible OrderStatus field values.
 */
public enum OrderStatus
{
  ACCEPTED_FOR_BIDDING,
  DONE_FOR_DAY,
  STOPPED,
  SUSPENDED,
  CALCULATED,
  EXPIRED,
  PENDING_ACCEPT,
  ADAPTER_ACCEPTED,
  PARTIALLY_FILLED,
  FILLED,
  PENDING_NEW,
  NEW_ORDER,
  PENDING_REPLACING,
  REPLACING,
  PENDING_CANCEL,
  CANCELED,
  PENDING_REJECT,
  REJECTED,
  UNPLACED,
  UNPLACED_DELETED,
  SENT_BY_THE_EXCHANGE,
  REJECTED_BY_BROKER,
  HELD,
  HELD_RECALLED,
  RECEIVED,
  PARKED,
  QUEUED,
  OPPOSITE_ACCEPTED,
  OPPOSITE_DECLINED,
  VERIFIED,
  APPROVED
}
