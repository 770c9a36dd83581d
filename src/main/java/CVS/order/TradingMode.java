package CVS.order;

/**
 * Enumeration for all the TradingMode field values.
 */
public enum TradingMode
{
    /**
     * There are exactly two modes, and toString gives the constant name, PAPER or LIVE.
     */
    PAPER,
    LIVE
}
