/*
 * Size slots; their ordinals index the size array in BaseQuoteFeed.
 */
package CVS.excel.rtd;

public enum SizeField {
    LAST_SIZE,
    BID_SIZE,
    ASK_SIZE,
    OPEN_INTEREST,
    VOLUME;
    
}
