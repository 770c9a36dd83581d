/*
 * Two deviation measurement modes; PositionDeviationCalculator passes ABSOLUTE.
 */
package CVS.deviation;

public enum DeviationMode {
    ABSOLUTE,
    PERCENT
}
