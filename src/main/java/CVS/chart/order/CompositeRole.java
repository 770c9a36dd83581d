/*
 * Key for the one alpha composite OverlayStyle keeps for positions.
 */
package CVS.chart.order;

public enum CompositeRole {
    POSITIONS
}
