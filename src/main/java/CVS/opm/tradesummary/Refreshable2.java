package CVS.opm.tradesummary;

/**
 * Interface for components that can be refreshed.
 */
public interface Refreshable2 {

	/**
	 * Updates the content.
	 */
	public void refresh();	
}
