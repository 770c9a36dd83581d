/*
 * Keys passed to DailyBarRecord.getPrice to choose open, close, low or high.
 */
package CVS.quotes;

public enum PriceField2
//===============
{
    PRICE_OPEN,
    PRICE_CLOSE,
    PRICE_LOW,
    PRICE_HIGH;
}
