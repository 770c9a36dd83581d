/*
 * Builds the waiting window for a WaitingTask from the task's descriptor, storing it in the task's
 * window field when executed.
 */
package CVS.ComponentsV2.state;

import CVS.util.RunnableTask;

import java.util.Objects;

class TaskWindowCreator extends RunnableTask {

    final WaitingTask task;

    TaskWindowCreator(WaitingTask task) {
        Objects.requireNonNull(task);
        this.task = task;
    }

    @Override
    public void execute() {
        task.window = new WaitingWindow(task.descriptor);
    }
}
