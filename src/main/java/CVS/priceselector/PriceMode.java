package CVS.priceselector;

/**
 * Based on the order type, determines how to update the ticket.
 *
 */
public enum PriceMode {
  /**
   * Set the order price.
   */
  PRICE,

  /**
   * Set the limit price for the order.
   */
  LIMIT;
}
