/*
 * Runs the pane's onGroupSelected as a deferred task; the pane's constructor schedules it so the
 * first symbol load happens after construction.
 */
package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractLookupRefresher extends RunnableTask {
    final ContractLookupPane owner;

    ContractLookupRefresher(ContractLookupPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        this.owner.onGroupSelected();
    }
}
