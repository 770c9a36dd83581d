/*
 * Chooses whether all, the first or the last trades of a set are selected.
 */
package CVS.quotes;

public enum TradeSetSelection
{
    ALL_TRADES_IN_SET,
    FIRST_TRADES_IN_SET,
    LAST_TRADES_IN_SET
}
