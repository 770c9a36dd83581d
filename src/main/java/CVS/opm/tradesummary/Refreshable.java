/*
 * Something that can be told to refresh its view of the data.
 */
package CVS.opm.tradesummary;

public interface Refreshable {
	
	public void refresh();
}
