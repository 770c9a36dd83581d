package CVS.pricing.columns;

/*
    Types of columns that can be plotted as part of the main table
 */
public enum ColumnType {
    /**
     * A value without a case in ColumnLabels.columnLabel is shown as "-".
     */
    INSTRUMENT,
    QUANTITY,
    ADJUSTED_QUANTITY,
    DELTA,
    GAMMA,
    VEGA,
    THETA,
    RHO,
    VOLATILITY,
    FAIR_VALUE;


}
