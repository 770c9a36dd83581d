/*
 * Which actions a selection offers; PriceSelection turns the mode into buy and sell flags and a
 * header.
 */
package CVS.priceselector;

public enum PriceSelectorMode {
    PRICES,
    PRICES_AND_BUY,
    PRICES_AND_SELL,
    PRICES_AND_BUY_AND_SELL
}
