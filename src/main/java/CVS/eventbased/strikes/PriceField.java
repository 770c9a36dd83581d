/*
 * Selects which quote value QuoteMonitor2 reads or forwards to QuoteListener.
 */
package CVS.eventbased.strikes;

public enum PriceField {
    ASK, BID, TRADE, SETTLEMENT
}
