package CVS.opm.tradesummary;

import CVS.collections.ObjectListView;

/**
 * Provides the fills and the snapshot collections.
 */
public interface FillSource {

	/**
	 * @return The collection of fills.
	 */
	public ObjectListView getFills();

	/**
	 * @return The collection of snapshot objects.
	 */
	public ObjectListView getSnapshot();	
}
