/*
 * Selects whether the amend dialog focuses its quantity or price editor when shown.
 */
package CVS.orderentry3;

public enum AmendFocus2 {

    ON_QUANTITY,
    ON_PRICE;
}
