/*
 * Passes popup events to the owning BuySellPriceSelector: an order request becomes placeOrder, and
 * the pointer entering or leaving the popup locks or unlocks it, so the popup stays open while the
 * pointer is over it.
 */
package CVS.q.j.buysell;

import CVS.order.Side;
import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorListener2;

import java.util.Objects;

class PriceSelectorListener implements PriceSelectorListener2 {

    final BuySellPriceSelector onti;

    PriceSelectorListener(BuySellPriceSelector onti) {
        super();
        Objects.requireNonNull(onti);
        this.onti = onti;
    }

    @Override
    public void onPriceSelected(final PriceSelection info, final double price) {
        //We don't do anything here, we are waiting for onPlaceOrder()
    }

    @Override
    public void onPlaceOrder(final PriceSelection info, final Side side, final double price) {
        this.onti.placeOrder(info, side, price);
    }

    @Override
    public void onMouseEntered() {
        this.onti.lock();
    }

    @Override
    public void onMouseExited() {
        // Unlocking queues a deferred hide, which does nothing if the pointer has meanwhile moved
        // back onto the cell component.
        this.onti.unlock();
    }
}
