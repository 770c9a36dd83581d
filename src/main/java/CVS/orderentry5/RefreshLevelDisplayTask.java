package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries refreshLevelDisplay's arguments to the event thread; the owner must be non-null.
 */
class RefreshLevelDisplayTask extends RunnableTask {

    final OrderEntryPanel owner;
    final OrderLegPanel leg;
    final Contract contract;

    RefreshLevelDisplayTask(OrderEntryPanel owner, OrderLegPanel leg, Contract contract) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.leg = leg;
        this.contract = contract;
    }

    @Override
    protected void execute() {
        owner.refreshLevelDisplay(leg, contract);
    }
}
