/*
 * Quote sources for QuoteEvent; LiveQuoteFeed subscribes everything through ICE.
 */
package CVS.excel.rtd;

public enum FeedSource {
    QST,
    ICE,
    FS,
    RE,
    TR;
    
}
