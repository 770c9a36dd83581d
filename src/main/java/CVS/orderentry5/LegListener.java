package CVS.orderentry5;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Passes a leg's quantity change on as the "Quantity" command, and its price change to the
 * panel's chart.
 */
class LegListener implements QuantityListener {

    final OrderEntryPanel owner;

    LegListener(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onQuantity(int quantity) {
        owner.handleAction("Quantity");
    }

    @Override
    public void onPrice(double price, Contract contract) {
        owner.onPriceChanged(price, contract);
    }
}
