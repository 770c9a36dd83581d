package CVS.whatif.plotter;

/**
 * Horizontal axis input variables.
 */
enum InputVariable {
    /**
     * Underlying price.
     */
    UNDERLYING_PRICE,
    /**
     * Option price.
     */
    OPTIONS_PRICE,
    /**
     * Volatility.
     */
    VOLATILITY,
}
