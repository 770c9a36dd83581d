/*
 * Chooses whether the amend dialog first focuses the quantity field or the price field.
 */
package CVS.orderentry3;

public enum AmendFocus {
    ON_QUANTITY,
    ON_PRICE
}
