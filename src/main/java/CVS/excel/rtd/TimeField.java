/*
 * Time slots; their ordinals index the time array in BaseQuoteFeed.
 */
package CVS.excel.rtd;

public enum TimeField {
    LAST,
    UPDATE,
    EXPIRATION;
    
}
