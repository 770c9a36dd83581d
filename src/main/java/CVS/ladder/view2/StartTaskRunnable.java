/*
 * Queued by GuardedTask.start. When run, it calls runTask, which sets the running flag and
 * executes the task.
 */
package CVS.ladder.view2;

class StartTaskRunnable extends CVS.util.RunnableTask {

    final GuardedTask task;

    StartTaskRunnable(GuardedTask task) {
        this.task = task;
    }

    @Override
    protected void execute() {
        task.runTask();
    }

}
