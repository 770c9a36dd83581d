package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.q.u.v.opm.OperationsManager;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

/**
 * Performs the periodical reload of the report
 * 
 */
class ReloadScheduler extends LifecycleObject{
	private OperationsManager report;
	private ObjectList reloadQueue;
	private OperationsThreadTask queueTask;
	private ReloadTask executeTask;
	
	/**
	 * Constructor
	 */
	public ReloadScheduler(OperationsManager report){
		this.report = report;
		queueTask = new OperationsThreadTask(this);
		executeTask = new ReloadTask(this);
		reloadQueue = new ObjectList(1);
	}
	
	@Override
	public void release(){
		if(isReleased2()) return;
		reloadQueue.release();
		report = null;
		super.release();
	}
	
	/**
	 * Sets the custom runnable task to be reloaded
	 */
	public void scheduleReload(RunnableTask task){
		// Queues the task, then asks the report to run queueTask. The chain is the operations
		// thread, then invokeLater, then executeReload, which runs every queued task in one batch.
		try{
			//first of all, return in case this is already released
			OperationsManager foo_report = this.report;
			// The report is nulled on release, so scheduling after release does nothing.
			if(foo_report == null) return;
			//add the task to the queue
			reloadQueue.add(task);
			//submit the queue task to the report
			foo_report.submitTask(queueTask);
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "OPM - schedule the report reload");
		}
	}
	
	final void executeInOperationsThread() {
		try{
			SwingUtils.invokeLater(executeTask);
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "OPM - execute in the operations thread");
		}
	}
	
	final void executeReload(){
		try{
			int index = 0;
			//copy & clear the queue
			ObjectList foo_queue = null;
			// The queue is copied and cleared under its lock, and the tasks run outside it. Tasks
			// added during the run wait for the next batch.
			synchronized(reloadQueue){
				foo_queue = new ObjectList(reloadQueue.size());
				foo_queue.addAll(reloadQueue.getView());
				reloadQueue.clear();
			}
			for(index=0; index<foo_queue.size(); index++){
				RunnableTask reloadTask = (RunnableTask)foo_queue.get(index);
				// An exception in one task ends the batch; the remaining copied tasks are not run,
				// since they are already removed from the queue.
				reloadTask.run();
			}
			foo_queue.release();
		}catch(Throwable t){
			ErrorReporter.report(t, getClass(), "OPM - execute the reload");
		}
	}
}
