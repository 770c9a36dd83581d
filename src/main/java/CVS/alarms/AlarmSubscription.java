package CVS.alarms;

/**
 * <p>
 * Interface for subscribing to market data alarms and responding to price changes or settlements.
 * Implementations handle specific alarm conditions like price changes or settlement prices.
 * </p>
 */
public interface AlarmSubscription {

  /**
   * <p>
   * Called when a price setting is triggered for a given symbol.
   * </p>
   *
   * @param symbol the instrument symbol
   * @param price the price that triggered the event
   */
  public void onPriceSet(String symbol, double price);

  /**
   * <p>
   * Called when a price change alarm is triggered for a given symbol.
   * </p>
   *
   * @param symbol the instrument symbol
   * @param change the change that triggered the alarm
   */
  public void onPriceChange(String symbol, double change);
}
