package CVS.priceselector;

import CVS.contract.Contract;
import CVS.order.Side;

import java.util.Objects;

/**
 * Puts the strike chosen in the selector into the strike editor.
 */
class StrikeCallback implements PriceSelectorCallback {
    final StrikeSelector owner;

    StrikeCallback(StrikeSelector owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onPriceChanged(double newPrice) {
        this.owner.updateStrike(newPrice);
    }

    /**
     * A strike ladder has no quote, so the controller never places an order from it.
     */
    @Override
    public void onOrderPlaced(Contract instrument, Side side, double price, long amount) {
    }
}
