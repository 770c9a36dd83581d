/*
 * Context a menu opens in; DefaultMenuModel enables action groups per mode.
 */
package CVS.order.entry2;

public enum MenuMode {
    CHARTS,
    MARKET_DEPTH,
    QUOTES_MONITOR,
    MONITOR_ORDERS_AND_POSITIONS,
    MONITOR_BROKER_WORKSTATION,
    NO_ATTACH_CONTINGENCY
}
