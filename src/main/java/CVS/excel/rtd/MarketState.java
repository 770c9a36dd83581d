/*
 * Market state that LiveQuoteFeed derives from settlement and last prices.
 */
package CVS.excel.rtd;

public enum MarketState {
    TRADING,
    SETTLED;
    
}
