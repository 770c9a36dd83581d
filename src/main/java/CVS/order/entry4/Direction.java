/*
 * Sign convention for QuantityPanel: REVERSED displays the quantity negated.
 */
package CVS.order.entry4;

public enum Direction {

    DIRECT, REVERSED;
}
