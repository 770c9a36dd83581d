/*
 * Names which price a PriceData value holds: last, settlement, bid or ask.
 */
package CVS.quotes;

public enum PriceField {
    LAST,
    SETTLEMENT,
    BID,
    ASK
}
