/*
 * On its worker thread, asks the owning view to send onReset and then onSettlementChange to its
 * listeners.
 */
package CVS.whatif;

import CVS.util.WorkerThread;

import java.util.Objects;

class UpdateRequestTask extends WorkerThread {

    final WhatIfView owner;

    UpdateRequestTask(WhatIfView owner, String name) {
        super(name);
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void doWork() {
        owner.onReset();
        owner.onSettlementChange();
    }
}
