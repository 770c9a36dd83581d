package CVS.order.entry.widgets;

/**
 * Listener interface for bid and ask price changes.
 */
public interface PriceListener2 
{
  /**
   * Invoked if the bid price has changed.
   *
   * @param price The new bid price.
   */
  public abstract void onBidUpdated(double price);


  /**
   * Invoked if the ask price has changed.
   *
   * @param price The new ask price.
   */
  public abstract void onAskUpdated(double price);
}
