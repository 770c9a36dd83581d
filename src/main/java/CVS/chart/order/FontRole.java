/*
 * Key for the one font slot OverlayStyle holds for position labels.
 */
package CVS.chart.order;

public enum FontRole {
    POSITIONS
}
