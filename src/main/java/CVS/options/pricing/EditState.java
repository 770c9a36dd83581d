/*
 * Distinguishes volatility values that were computed, typed in, or derived from a percent.
 */
package CVS.options.pricing;

public enum EditState {
    COMPUTED_VALUE,
    EDITED_VALUE,
    EDITED_PERCENT;
}
