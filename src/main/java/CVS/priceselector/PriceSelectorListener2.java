/*
 * Events that the popup panel sends to its registered listeners: the pointer entering or leaving
 * it, a price pick and an order request.
 */
package CVS.priceselector;

import CVS.order.Side;

public interface PriceSelectorListener2 {
    void onMouseEntered();

    void onMouseExited();

    void onPriceSelected(PriceSelection selection, double price);

    void onPlaceOrder(PriceSelection selection, Side side, double price);
}
