/*
 * Receives trading session state changes; SessionMonitor calls one method per new status.
 */
package CVS.algo;

public abstract interface SessionListener {
	public abstract void onSuspended();
	public abstract void onResumed();
	public abstract void onOpened();
	public abstract void onClosed();
} /* SessionListener */
