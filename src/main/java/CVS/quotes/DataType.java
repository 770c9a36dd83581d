package CVS.quotes;

/**
 * Market data types.
 */
public enum DataType {
    /**
     * In getStatusFor, HISTORICAL and BIDS_ASKS get their own data set; everything else routes as
     * trades.
     */
    TRADES, BIDS_ASKS, HISTORICAL
}
