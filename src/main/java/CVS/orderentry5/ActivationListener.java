package CVS.orderentry5;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Shows the quote row of a leg again when the leg's contract changes.
 */
class ActivationListener implements LegPriceListener {

    final OrderEntryPanel owner;

    ActivationListener(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onLegPrice(OrderLegPanel leg, Contract contract) {
        owner.refreshLevelDisplay(leg, contract);
    }
}
