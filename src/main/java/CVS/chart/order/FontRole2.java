/*
 * Single font role; its ordinal indexes the OrdersStyle font array.
 */
package CVS.chart.order;

public enum FontRole2 {

    ORDERS;
}
