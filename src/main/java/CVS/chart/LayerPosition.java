/*
 * Two constants, FORE and BACK, declared in that order, with ordinals 0 and 1.
 */
package CVS.chart;

public enum LayerPosition {
    FORE,
    BACK
}
