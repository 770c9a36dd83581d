package CVS.orderentry5;

import CVS.contract.Strategy;

import java.util.Objects;

/**
 * Puts an option strategy chosen on a leg into that leg and updates the ticket as for a new
 * contract.
 */
class ActionTrigger implements LegOptionListener {

    final OrderEntryPanel owner;

    ActionTrigger(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onLegOption(OrderLegPanel leg, Strategy strategy) {
        if (strategy == null) {
            return;
        }
        leg.setContract(strategy);
        owner.handleAction("Contract");
    }
}
