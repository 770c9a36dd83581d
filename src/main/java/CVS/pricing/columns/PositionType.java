package CVS.pricing.columns;

/*
    These are the types of calculation that we are using for each position
 */
public enum PositionType {
    /**
     * Display text for each value comes from ColumnLabels.positionTypeLabel.
     */
    FUTURES,
    BUY_CALL,
    SELL_CALL,
    BUY_PUT,
    SELL_PUT
}
