/*
 * Worker thread that runs the manager's display task. The field is read when the thread runs, so
 * it uses whichever task is current at that time.
 */
package CVS.workspace;

import CVS.util.WorkerThread;

class SplashShowTask extends WorkerThread {

	final SplashScreenManager manager;
	
	SplashShowTask(SplashScreenManager m, String name) {
		super(name);
		if (m == null)
			throw new NullPointerException();
		manager = m;
	}
	
	@Override
	public void doWork() {
		manager.splashTask.execute();
	}
}
