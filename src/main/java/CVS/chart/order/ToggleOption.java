/*
 * Switches OverlayStyle holds for drawing positions and their quantity labels.
 */
package CVS.chart.order;

public enum ToggleOption {
    SHOW_POSITIONS, SHOW_QUANTITIES
}
