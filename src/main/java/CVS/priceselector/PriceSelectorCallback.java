/*
 * Receives the controller's results: a chosen price, or an order with contract, side, price and
 * amount.
 */
package CVS.priceselector;

import CVS.contract.Contract;
import CVS.order.Side;

public interface PriceSelectorCallback {
    void onPriceChanged(double newPrice);

    void onOrderPlaced(Contract instrument, Side side, double price, long amount);
}
