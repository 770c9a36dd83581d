/*
 * Runs on the validator's repeating timer. Once order entry exists, it registers the order entry
 * observer a single time. It then turns pending reload flags into cache clears and a connection
 * change notice.
 */
package CVS.quotes;

import CVS.orderentry.OrderEntryAPI;
import CVS.util.ScheduledTask;

/**
 * Validation timer.
 */
class ValidationTask extends ScheduledTask {
    final ContractValidator owner;

    ValidationTask(ContractValidator owner) {
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
    }

    @Override
    public void execute() {
        if ( !owner.flagshipLoaded ) {
            // check for order entry
            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            if (oe != null) {
                owner.flagshipLoaded = true;
                oe.addObserver(owner.oeCallback);
            }

        }

        if (owner.pendingDisable || owner.pendingEnable) {
            // Flags are copied before being reset so the notice gets this run's values.
            boolean disableFlag = owner.pendingDisable;
            boolean enableFlag = owner.pendingEnable;

            // A disable empties the validated exchanges and an enable empties the invalidated
            // ones, so affected exchanges are validated again.
            if (owner.pendingDisable) {
                owner.pendingDisable = false;
                owner.validatedExchanges.clear();
            }
            if (owner.pendingEnable) {
                owner.pendingEnable = false;
                owner.invalidatedExchanges.clear();
            }
            owner.onConnectionsChanged(disableFlag, enableFlag, owner.lastConnectionCount, owner.connectionCount);
        }
    }
}
