/*
 * Three-way price trend; the calculator's keys pass UNCHANGED.
 */
package CVS.deviation;

public enum TrendDirection {
    UP,
    UNCHANGED,
    DOWN
}
