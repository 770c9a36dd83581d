/*
 * Runs the delayed task's scroll-stopped notification, checking again at run time that the task is
 * still due and not already flushed.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

class DelayedUpdateRunner extends RunnableTask {

    final DelayedUpdateTask task;

    DelayedUpdateRunner(DelayedUpdateTask runnable) {
	super();
	this.task = java.util.Objects.requireNonNull(runnable);
    }

    @Override
    public void execute(){
	if (task.isDue() && !task.flushed) {
	    task.table.fireMouseWheelScrollStopped(task.state);
	}
    }
}
