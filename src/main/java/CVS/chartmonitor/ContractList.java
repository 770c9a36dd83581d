package CVS.chartmonitor;

/**
 * Kinds of operands.
 */
enum ContractList {
    /**
     * Operands related to indicators.
     */
    INDICATOR,

    /**
     * Operands related to chart prices.
     */
    CHART_PRICE,

    /**
     * Operands related to price values.
     */
    PRICE_VALUE
}
