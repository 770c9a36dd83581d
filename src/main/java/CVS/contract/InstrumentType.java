/*
 * Lists the instrument kinds: commodity futures, options and index, strategy and formula variants,
 * stocks, synthetic instruments, and FX.
 */
package CVS.contract;

public enum InstrumentType {
    COMMODITY_FUTURES,
    COMMODITY_OPTIONS,
    COMMODITY_INDEX,
    PACKED_STRATEGY,
    SAME_SYMBOL_STRATEGY,
    DIFFERENT_SYMBOL_STRATEGY,
    SAME_SYMBOL_FORMULA,
    DIFFERENT_SYMBOL_FORMULA,
    STOCKS,
    SYNTH_PRICE,
    SYNTH_SPREAD,
    SYNTH_YIELD,
    SYNTH_PACKED_STRATEGY,
    FX;
}
