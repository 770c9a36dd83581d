package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.state.WaitingThread;

import java.awt.Component;
import java.util.Objects;

/**
 * Subscribes or unsubscribes a batch of contracts while a waiting window shows over the board.
 */
class ContractsBatchTask extends WaitingThread {

    final ContractsController owner;
    private final ObjectList contracts;
    private final boolean register;

    ContractsBatchTask(ContractsController owner, Component board, String message, ObjectList contracts, boolean register) {
        super(board, message);
        this.owner = Objects.requireNonNull(owner);
        this.contracts = contracts;
        this.register = register;
    }

    @Override
    protected void doWork() {
        try {
            if (register) {
                owner.registerBatch(contracts.getView());
            } else {
                owner.unregisterBatch(contracts.getView());
            }
        } finally {
            contracts.release();
        }
    }
}
