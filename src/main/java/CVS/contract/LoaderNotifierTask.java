/*
 * Timer task that asks its loader to announce a load start when it fires; any failure is reported
 * instead of being passed to the timer.
 */
package CVS.contract;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

class LoaderNotifierTask extends ScheduledTask {
	final ItemsPopupLoader loader;
	
	LoaderNotifierTask(ItemsPopupLoader loader) {
		super();
		if (loader == null)
			throw new NullPointerException();
		this.loader = loader;
	}
	
	@Override
	public void execute() {
		try {
			loader.fireLoadStarted();
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "ItemsPopupLoaderNotifier.ItemsPopupNotifierTimerTask.execute() - ");
		}
	}
}
