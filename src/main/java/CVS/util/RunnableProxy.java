/*
 * Runs a wrapped runnable at most once and lets another thread poll isDone to learn that it has
 * finished.
 */
package CVS.util;

class RunnableProxy implements Runnable {
	
	private Runnable runnable;
	
	public RunnableProxy(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		if (runnable == null) {
			return;
		}

		try {
			runnable.run();
		}
		catch (Throwable t) {
			// The runnable's failure is reported, not rethrown, and the reference is still
			// cleared, so a waiter stops polling even on error.
			ErrorReporter.report(t, this.getClass(), "runnable proxy");
		}
		
		runnable = null;
	}
	
	/**
	 * A proxy built with a null runnable counts as done from the start.
	 */
	public boolean isDone() {
		return (runnable == null);
	}
}
