/*
 * Text weight of a cell: plain, or bold for header cells.
 */
package CVS.H.chart.overlay;

public enum FontStyle {
    PLAIN,
    BOLD
}
