package CVS.whatif.plotter;

/**
 * Vertical axis output measures.
 */
enum OutputMeasure {
    /**
     * Profit.
     */
    PROFIT,
    /**
     * Fair value.
     */
    FAIR_VALUE,
    /**
     * Delta.
     */
    DELTA,
    /**
     * Gamma.
     */
    GAMMA,
    /**
     * Theta.
     */
    THETA,
    /**
     * Vega.
     */
    VEGA,
    /**
     * Rho.
     */
    RHO,
    /**
     * Volatility.
     */
    VOLATILITY,
}
