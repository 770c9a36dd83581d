/*
 * Receives per-PriceField price updates and session status changes from QuoteMonitor2.
 */
package CVS.eventbased.strikes;

public interface QuoteListener {

    public void onPriceChanged(PriceField code, double v);

    public void onStatusChanged(SessionStatus status);

}
