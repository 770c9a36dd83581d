package CVS.util;

import java.util.Objects;

/**
 * Queued on a named context: runs the work step of a large operation there.
 */
class LargeOperationRunnable extends RunnableTask {

    final LargeOperation operation;

    LargeOperationRunnable(LargeOperation operation) {
        super();
        this.operation = Objects.requireNonNull(operation);
    }

    @Override
    protected void execute() {
        operation.runWorkOnThread();
    }
}
