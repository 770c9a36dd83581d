package CVS.uds.ui;

/**
 * Callbacks notified of reset, start and stop.
 */
public interface UdsCallbacks
{

	/**
	 * Reset notification.
	 */
	public void onReset2();


	/**
	 * Start notification.
	 */
	public void onStart();


	/**
	 * Stop notification.
	 */
	public void onStop();

}	// End UdsCallbacks.
