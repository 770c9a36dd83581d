package CVS.chainpanel.model;

/**
 * Listener which is notified when a scroll button is pressed.
 */
public interface ScrollListener {
	
	/**
	 * Scroll up or down.
	 * @param label String the identifier of the scroll button.
	 */
	public void onScroll(String label);

}
