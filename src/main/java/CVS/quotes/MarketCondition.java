/*
 * Market state flags read from a trailing letter of a price string.
 */
package CVS.quotes;

public enum MarketCondition {

    FAST_MARKET, PRE_OR_POST_TRADING

}
