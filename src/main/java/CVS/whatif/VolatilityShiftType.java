/*
 * Volatility shift mode, stored as "absolute" or "relative"; unknown text loads as absolute.
 */
package CVS.whatif;

public enum VolatilityShiftType {SHIFT_WITH_ABSOLUTE_PERCENT, SHIFT_WITH_RELATIVE_PERCENT}
