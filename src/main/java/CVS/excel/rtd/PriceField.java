/*
 * Price slots; their ordinals index the price array in BaseQuoteFeed.
 */
package CVS.excel.rtd;

public enum PriceField {
    LAST,
    NET_CHANGE,
    BID,
    ASK,
    HIGH,
    LOW,
    OPEN,
    CLOSE,
    SETTLEMENT,
    PREVIOUS;
    
}
