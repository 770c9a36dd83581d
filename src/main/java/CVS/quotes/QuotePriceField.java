/*
 * Price keys for QuoteAccessor.getQuotePrice, including two open and close variants and
 * settlements.
 */
package CVS.quotes;

public enum QuotePriceField
//==========================
{
    PRICE_OPEN1,
    PRICE_OPEN2,
    PRICE_CLOSE1,
    PRICE_CLOSE2,
    PRICE_LOW,
    PRICE_HIGH,
    PRICE_PREV_SETTLEMENT,
    PRICE_SETTLEMENT;
}
