/*
 * Display flags; OrdersStyle stores one boolean per ordinal, mostly from plugin settings.
 */
package CVS.chart.order;

public enum DisplayOption {

    SHOW_ORDERS,
    SHOW_ORDERS_OUTSIDE_VIEWPORT,
    SHOW_QUANTITIES,
    SHOULD_RESCALE_TO_FIT;
}
