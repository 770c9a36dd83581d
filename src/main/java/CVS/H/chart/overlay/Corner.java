/*
 * Four corner positions, each combining top or bottom with left or right.
 */
package CVS.H.chart.overlay;

public enum Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
