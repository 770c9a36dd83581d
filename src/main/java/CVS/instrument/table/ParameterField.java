/*
 * Eight constants for price, volatility and net-position values; the enum holds no behaviour.
 */
package CVS.instrument.table;

// Parameter field types
public enum ParameterField {
    PRICE_ORIGINAL,
    PRICE_MODIFIED,
    PRICE_PERCENT,
    PRICE_DEVIATIONS,
    VOLATILITY_ORIGINAL,
    VOLATILITY_MODIFIED,
    VOLATILITY_PERCENT,
    NET_POSITION
}
