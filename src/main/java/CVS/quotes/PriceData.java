/*
 * Mutable holder of one price value with its field, time, trading day and session.
 */
package CVS.quotes;

public class PriceData {
    public PriceField priceField;
    public double value;
    public long timestamp;
    public long tradingDay;
    public int session;
}
