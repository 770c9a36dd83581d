package CVS.quotes.monitor;

/**
 * Notification of estimated prices
 * 
 */
public interface EstimatedPriceCallback {
    
    /**
     * @param sourceField what field was estimated
     * @param value its value
     */
    void onEstimatedPrice(QuoteField sourceField, double value);
    
}
