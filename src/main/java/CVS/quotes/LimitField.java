/*
 * Single key passed to PriceTable.getLimitPrice to request the price limit.
 */
package CVS.quotes;

public enum LimitField
//===============
{
    PRICE_LIMIT;
}
