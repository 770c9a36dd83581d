package CVS.ComponentsV2.listener;

/**
 * Listener interface for receiving notifications when the mouse enters or
 * exits a monitored component.
 */
public interface MouseOverListener {

	/**
	 * Signals that the mouse entered the monitored component.
	 */
	public void onEntered();

	/**
	 * Signals that the mouse exited the monitored component.
	 */
	public void onExited();

}
