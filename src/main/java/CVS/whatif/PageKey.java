package CVS.whatif;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;

/**
 * PageKey identifies a what-if page.
 */
public class PageKey {
/**
 * Underlying security (contract).
 */
  private Contract security;
/**
 * Quote source.
 */
  private OptionRoot quoteSource;
/**
 * Data feed.
 */
  private FutureMonthCode dataFeed;
/**
 * Price feed.
 */
  private YearCode priceFeed;

/**
 * Creates page key for given parameters.
 *
 * @param security the contract
 * @param quoteSource the quote source
 * @param dataFeed the data feed
 * @param priceFeed the price feed
 */
  public PageKey(Contract security, OptionRoot quoteSource, FutureMonthCode dataFeed, YearCode priceFeed) {
    // Any field may be null and prints as "null". equals and hashCode are not overridden, so two
    // keys compare by identity.
    this.security = security;
    this.quoteSource = quoteSource;
    this.dataFeed = dataFeed;
    this.priceFeed = priceFeed;
  }

/**
 * Retrieves underlying security.
 *
 * @return the contract
 */
  public Contract getSecurity() {
    return this.security;
  }

/**
 * Retrieves quote source.
 *
 * @return the quote source
 */
  public OptionRoot getQuoteSource() {
    return this.quoteSource;
  }

/**
 * Retrieves data feed.
 *
 * @return the data feed
 */
  public FutureMonthCode getDataFeed() {
    return this.dataFeed;
  }

/**
 * Retrieves price feed.
 *
 * @return the price feed
 */
  public YearCode getPriceFeed() {
    return this.priceFeed;
  }
  
/**
 * Returns internal string representation of the key.
 *
 * @return the string
 */
  @Override
  public String toString() {
    // WhatIfPage uses this text to name its quote updater.
    return "page[" + this.security + ", " + this.quoteSource + ", " + this.dataFeed + ", " + this.priceFeed + "]";
  }
}
