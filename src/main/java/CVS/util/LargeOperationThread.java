package CVS.util;

import java.util.Objects;

/**
 * Thread of its own for the work step of a large operation.
 */
class LargeOperationThread extends WorkerThread {

    final LargeOperation operation;

    LargeOperationThread(LargeOperation operation, String name) {
        super(name);
        this.operation = Objects.requireNonNull(operation);
    }

    @Override
    protected void doWork() {
        operation.runWorkOnThread();
    }
}
