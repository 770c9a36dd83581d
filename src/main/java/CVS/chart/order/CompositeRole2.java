/*
 * Composite roles; OrdersStyle keeps one alpha composite per ordinal.
 */
package CVS.chart.order;

public enum CompositeRole2 {

    ORDERS,
    TOOLTIP;
}
