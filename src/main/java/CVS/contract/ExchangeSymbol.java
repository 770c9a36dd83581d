package CVS.contract;

import CVS.quotes.Adjustment;

/**
 * Symbol descriptor that keeps its Exchange2 and a delay in milliseconds, separate from the
 * superclass fields.
 */
public class ExchangeSymbol
  extends ContractDescriptor
{
  // delay, milliseconds
  private long delay;

  // exchange
  private Exchange2 exchange;

  /**
   * Constructs an <code>ExchangeSymbol</code> instance.
   */
  ExchangeSymbol(String key, String description, Exchange2 exchange, String defaultExchange) {
    // super
    super(
      key,
      key,
      key,
      description,
      description,
      "",
      key,
      key,
      key,
      '2', '2', '2',
      0.01d, 0.01d, 0.01d,
      QuoteMode.REALTIME,
      QuoteMode.NONE,
      0, // delayedOffset,
      false , // reqOE
      true, // l2re
      BookTypeSet.DEFAULT_TYPES,
      (byte)2, // session
      exchange == null ? "" : exchange.getCode(), // String exchange
      new Money(CurrencyCode.USD, 1d),
      new Money(CurrencyCode.USD, 1d),
      0l, // position
      defaultExchange, // schedule
      null, // shortDescription
      null, // longDescription
      null, // fullDescription
      null // Adjustment feedAttributes
    );

    // set
    this.exchange = exchange;

    // delay
    this.delay = getTimestamp();
  } // the constructor

  /**
   * Constructs an <code>ExchangeSymbol</code> instance.
   *
   * @param key a symbol.
   * @param description a description.
   * @param exchange an exchange.
   */
  ExchangeSymbol(
    String key,
    String description,
    String displayName,
    String group,
    char fmt,
    double tick,
    QuoteMode cs,
    QuoteMode ds,
    long delay,
    boolean reqOE,
    boolean l2re,
    BookTypeSet bookTypes,
    byte session,
    Money currencyFactor,
    long position,
    String schedule,
    String shortDescription,
    String longDescription,
    String fullDescription,
    Exchange2 exchange,
    Adjustment feedAttributes)
  {
    // super
    super(
      key,
      key,
      key,
      description,
      displayName,
      group,
      key,
      key,
      key,
      fmt, fmt, fmt,
      tick, tick, tick,
      cs,
      ds,
      delay, // delayedOffset,
      reqOE, // reqOE
      l2re, // l2re
      bookTypes, // BookTypeSet bookTypes
      session, // session
      exchange == null ? "" : exchange.getCode(), // String exchange,
      currencyFactor,
      currencyFactor,
      position, // long position
      schedule, // String schedule
      shortDescription,
      longDescription,
      fullDescription,
      feedAttributes // Adjustment feedAttributes
    );

    // set the reference
    this.exchange = exchange;

    // delay
    this.delay = delay;
  } // the constructor

  /**
   * Returns a clone of this descriptor.
   */
  @Override
  public Object clone() {
    // Builds a new instance through the full constructor, so the clone shares this symbol's
    // Exchange2 object.
    return new ExchangeSymbol(
      getKey(),
      getNameDefault(),
      getNameShort(),
      getExchangeCode(),
      getRateCode(),
      getRateValue(),
      getQuoteFeed(),
      getTradeFeed(),
      getTimestamp(),
      isActive(),
      isHalted(),
      getSource(),
      getPrecision(),
      getPrice(),
      getUpdateTime(),
      getNote(),
      getSymbol(),
      getDisplayName(),
      getMarketCode(),
      getExchange(),
      getSchedule()
    );
  } // clone()

  /**
   * Returns the exchange for this symbol.
   */
  public Exchange2 getExchange() {
    return this.exchange;
  } // getExchange()

  /**
   * Returns the delay, milliseconds.
   */
  @Override
  public long getTimestamp() {
    // Overrides getTimestamp(), so callers asking for the timestamp receive the delay field.
    return this.delay;
  } // getTimestamp()

  /**
   * Sets the delay.
   *
   * @param delay a new delay.
   */
  public void setDelay(long delay) {
    // set the delay
    this.delay = delay;

    // reset
    QuoteMode f = QuoteMode.REALTIME;

    // edge case ...
    if (this.delay > 0)
      // update
      f = QuoteMode.DELAYED;

    // set
    setQuoteFeed(f);
  } // setDelay()

  /**
   * Returns TRUE if the quote feed of this symbol is delayed.
   */
  @Override
  public boolean isLive() {
    // True only for a DELAYED feed, which setDelay() selects for any delay above zero.
    return (getQuoteFeed() == QuoteMode.DELAYED);
  } // isLive()

}
