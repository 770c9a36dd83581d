/*
 * Session state values computed by QuoteMonitor2.getSessionStatus from clock and quote.
 */
package CVS.eventbased.strikes;

public enum SessionStatus {

    OPENED,
    CLOSED,
    OPENING,
    CLOSING

}
