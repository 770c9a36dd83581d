package CVS.opm.tradesummary;

/**
 * Listener interface used to receive notifications when the fills model
 * becomes updated.
 */
public interface FillsListener {

	/**
	 * Callback used to signal the registered listeners about a change in fill model.
	 */
	public void fillsChanged();
}
