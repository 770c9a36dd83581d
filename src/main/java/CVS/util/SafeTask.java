package CVS.util;

import CVS.LifecycleObject;

/**
 * Abstract task that auto-compensates for any possible exception.
 */
public abstract class SafeTask extends LifecycleObject implements Runnable {
	
	/**
	 * Run the task, ensuring that no exeption is thrown.
	 */
	@Override
	public final void run() {
		// Catching Throwable, including Errors, keeps any failure from escaping run() into the
		// thread or timer that calls it.
		try {
			execute();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}
	
	/**
	 * Execute the task, exceptions handled automatically by the enclosing class.
	 */
	protected abstract void execute();

}
