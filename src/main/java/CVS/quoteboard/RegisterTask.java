package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Subscribes a batch of contracts on its own thread.
 */
class RegisterTask extends Thread {

    final ContractsController owner;
    private final ObjectList contracts;

    RegisterTask(ContractsController owner, String name, ObjectList contracts) {
        super(name);
        this.owner = Objects.requireNonNull(owner);
        this.contracts = contracts;
    }

    @Override
    public void run() {
        try {
            owner.registerBatch(contracts.getView());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "QB - register contracts");
        } finally {
            contracts.release();
        }
    }
}
