package CVS.ladder.view2;

/**
 * Zones of the price ladder.
 */
enum MarketZone {
    /**
     * Passed with the clicked row when the place-order popup is rebuilt.
     */
    BIDS,
    ABOVE_BIDS,
    ASKS,
    BELOW_ASKS,
    LAST,
    NONE
}
