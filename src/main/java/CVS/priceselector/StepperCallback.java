package CVS.priceselector;

import CVS.contract.Contract;
import CVS.order.Side;

import java.util.Objects;

/**
 * Puts the price chosen in the selector into the stepper's editor.
 */
class StepperCallback implements PriceSelectorCallback {
    final PriceStepper owner;

    StepperCallback(PriceStepper owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onPriceChanged(double newPrice) {
        this.owner.updatePrice(newPrice);
    }

    /**
     * The stepper shows prices only, without buy and sell pads, so no order reaches it.
     */
    @Override
    public void onOrderPlaced(Contract instrument, Side side, double price, long amount) {
    }
}
