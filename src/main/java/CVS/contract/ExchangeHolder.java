package CVS.contract;

/**
 * Wraps one OptionRoot that never changes after construction.
 */
public class ExchangeHolder {
  private OptionRoot exchange;

  /**
   * Constructs an <code>ExchangeHolder</code> instance.
   */
  public ExchangeHolder(OptionRoot exchange) {
    this.exchange = exchange;
  } // the constructor

  /**
   * Returns an internal exchange instance.
   */
  public OptionRoot getExchange() {
    return exchange;
  } // getExchange()

}
