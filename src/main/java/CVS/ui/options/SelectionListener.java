package CVS.ui.options;

/**
 * Define a listener for events notifying a change has occured in a
 * <code>SelectionPane</code>.
 */
public interface SelectionListener {
	/**
	 * Called from SelectionPane.notifyMovementRequested, which reports any exception and moves on
	 * to the next listener.
	 */
	void onMovementRequested();
}
