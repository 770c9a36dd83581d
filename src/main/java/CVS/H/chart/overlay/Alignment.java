/*
 * Horizontal text placement in a cell, mapped to SwingConstants when drawn.
 */
package CVS.H.chart.overlay;

public enum Alignment {
    LEFT,
    RIGHT,
    CENTER
}
