package CVS.util;

/**
 * Abstract task that auto-compensates for any possible exception.
 */
public abstract class RunnableTask implements Runnable {
	
	/**
	 * Run the task, ensuring that no exeption is thrown.
	 */
	@Override
	public final void run() {
		// Catching Throwable keeps any failure from escaping run() into the calling thread.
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
