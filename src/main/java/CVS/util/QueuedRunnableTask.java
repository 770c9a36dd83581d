package CVS.util;

import javax.swing.SwingUtilities;

/**
 * Pooled task run on the "EVT" context that forwards its runnable to Swing's event queue and then
 * returns itself to the SwingTaskQueue pool.
 */
class QueuedRunnableTask extends RunnableTask {

	private Runnable runnable;
	
	public QueuedRunnableTask(Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	protected void execute() {
		SwingUtilities.invokeLater(runnable);
		// The runnable has already been handed to Swing, so recycling clears only this task's
		// reference to it.
		SwingTaskQueue.recycleTask(this);
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
