/*
 * Roles whose ordinals index the color array in OrdersStyle.
 */
package CVS.chart.order;

public enum ColorRole {

    TEXT, BUY, SELL, BOX;
}
