/*
 * Keys for QuoteAccessor.getQuoteLong: timestamp, volume or open interest.
 */
package CVS.quotes;

public enum QuoteVolumeField
//===============================
{
    TIMESTAMP,

    VOLUME,

    OPEN_INTEREST;
}
