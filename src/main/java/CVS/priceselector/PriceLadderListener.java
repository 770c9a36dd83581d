package CVS.priceselector;

import CVS.order.Side;

import java.util.Objects;

/**
 * Passes the ladder's price and order clicks to the selector's listeners. Enter and exit come from
 * the selector's own wheel controller, so the ladder's are not passed on.
 */
class PriceLadderListener implements PriceSelectorListener {

    final PriceSelectorPanel owner;

    PriceLadderListener(PriceSelectorPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseEntered() {
    }

    @Override
    public void mouseExited() {
    }

    @Override
    public void priceSelected(PriceLevel level, double offsetTicks) {
        this.owner.firePriceSelected(level, offsetTicks);
    }

    @Override
    public void orderPlaced(PriceLevel level, Side side, double offsetTicks) {
        this.owner.firePlaceOrder(level, side, offsetTicks);
    }
}
