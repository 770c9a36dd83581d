package CVS.charts.primitives;

/**
 * An observer refreshed by CoordinatesOffset after the offset was updated.
 */
interface Refreshable {

	
	/**
	 * Called after the offset was updated.
	 */
	public void refresh();
	
}
