package CVS.priceselector;

import CVS.order.Side;

import java.util.Objects;

/**
 * Passes the selector window's events to the listeners of its PriceSelectorPanel2.
 */
class SelectorWindowListener implements PriceSelectorListener {

    final PriceSelectorPanel2 owner;

    SelectorWindowListener(PriceSelectorPanel2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseEntered() {
        this.owner.notifyMouseEntered();
    }

    @Override
    public void mouseExited() {
        this.owner.notifyMouseExited();
    }

    @Override
    public void priceSelected(PriceLevel level, double offsetTicks) {
        this.owner.notifyPriceSelected(level, offsetTicks);
    }

    @Override
    public void orderPlaced(PriceLevel level, Side side, double offsetTicks) {
        this.owner.notifyPlaceOrder(level, side, offsetTicks);
    }
}
