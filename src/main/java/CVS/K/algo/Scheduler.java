/*
 * Lazily created process-wide singleton that runs registered tasks on one background
 * SchedulerThread. The thread starts when the first task is added and is told to finish when the
 * last task is removed. Each advance call executes every non-null task in registration order.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class Scheduler
{

	private static volatile Scheduler instance = null;
	
	public static Scheduler getInstance()
	{
		// Double-checked locking relies on the volatile field so that other threads see a fully
		// constructed instance.
		if (instance == null) {
			synchronized (Scheduler.class) {
				if (instance == null)
					instance = new Scheduler();
			}
		}

		return instance;
	}
	
	
	private ObjectList listeners = new ObjectList();
	private SchedulerThread thread;
	
	private Scheduler() {
	}

	//==================
	// register
	//==================
	
	public synchronized void addListener(Task task)
	{
		if(listeners.size() == 0) {
			synchronized(this) {
				if(listeners.size() == 0)
					startThread();
			}
		}
		
		listeners.add(task);
	}
	
	public synchronized void removeListener(Task task)
	{
		// Removal is by identity, so an equal but distinct task stays registered.
		listeners.removeIdentity(task);
		
		if(listeners.size() == 0) 
			stopThread();
	}
	
	//======================
	// run the execution
	//======================
	
	private void startThread()
	{
		if(thread != null)
			return;
		
		thread = new SchedulerThread(this);
		thread.start();
	}
	
	private void stopThread()
	{
		if(thread == null)
			return;
		
		thread.markFinished();
		thread = null;
	}
	
	//====================
	// run the runtime
	//====================
	
	final void advance()
	{
		try {
			for(int i = 0; i < listeners.size(); i++) {
				Task task = (Task) listeners.get(i);
				if(task != null)
					task.execute();
			}
		} 
		catch (Throwable ex) {
			// A throwing task ends the current pass, so the tasks after it wait for the next
			// advance.
			ErrorReporter.report(ex, getClass(), "ALGO - runtime - advance");
		}
	}
}
