/*
 * Worker thread that SobSettings.load() starts from the event thread so that load runs again on
 * this thread instead.
 */
package CVS.orderentry3;

import CVS.util.WorkerThread;

class SettingsLoader extends WorkerThread {

	final SobSettings owner;

	SettingsLoader(SobSettings owner, String threadName) {
		super(threadName);
		this.owner = owner;
	}

	@Override
	protected void doWork() {
		owner.load();
	}
}
