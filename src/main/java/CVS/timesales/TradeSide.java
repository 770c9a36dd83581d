package CVS.timesales;

/**
 * Trade side represents what a particular trade represents: the last trade
 * price, or a specific bid or ask or a settlement price.
 */
public enum TradeSide {
    /**
     * Equality of trades compares this side, so the same price at the same time on different sides
     * is not equal.
     */
    LAST, SETTLEMENT, BID, ASK;

}
