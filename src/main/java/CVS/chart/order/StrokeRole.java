/*
 * Single stroke role; OrdersStyle creates one stroke at its ordinal.
 */
package CVS.chart.order;

public enum StrokeRole {

    ORDERS;
}
