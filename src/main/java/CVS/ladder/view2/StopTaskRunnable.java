/*
 * Queued by GuardedTask.runTask after execute. Running it clears the flag, so isRunning stays true
 * until this later step runs.
 */
package CVS.ladder.view2;

class StopTaskRunnable extends CVS.util.RunnableTask {

    final GuardedTask task;

    StopTaskRunnable(GuardedTask task) {
        this.task = task;
    }

    @Override
    protected void execute() {
        task.finish();
    }

}
