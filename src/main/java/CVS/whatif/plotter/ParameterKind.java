package CVS.whatif.plotter;

/**
 * Kinds of the parameter held by a data descriptor.
 */
enum ParameterKind {
    /** Volatility parameter. */
    VOLATILITY,
    /** Underlying price parameter. */
    UNDERLYING_PRICE,
    /** Option price parameter. */
    OPTION_PRICE,
}
