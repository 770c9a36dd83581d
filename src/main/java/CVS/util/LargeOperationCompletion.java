package CVS.util;

import java.util.Objects;

/**
 * Posted to the event thread once the work is done: runs the completion step of a large operation.
 */
class LargeOperationCompletion extends RunnableTask {

    final LargeOperation operation;

    LargeOperationCompletion(LargeOperation operation) {
        super();
        this.operation = Objects.requireNonNull(operation);
    }

    @Override
    protected void execute() {
        operation.runCompletionStep();
    }
}
