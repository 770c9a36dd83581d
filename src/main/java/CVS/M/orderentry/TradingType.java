package CVS.M.orderentry;

/**
 * Declaration order fixes ordinal() values. Reordering the constants changes them.
 */
enum TradingType
{
    LIVE_TRADING, PAPER_TRADING, UNKNOWN;
}
