package CVS.priceselector;

import CVS.r.order.MultiLegOrder;

/**
 * Maintains a live reference to the ticket, that is, the order being edited.
 *
 */
public interface TicketHandle {
  /**
   * The order currently held at the time the request was made.
   */
  MultiLegOrder getTicket();

  /**
   * Replaces the held order with the given one.
   */
  void setTicket(MultiLegOrder ticket);

  /**
   * Submits the held order.
   */
  void submit();
}
