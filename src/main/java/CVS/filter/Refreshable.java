/*
 * Single no-argument callback, refresh, with no result.
 */
package CVS.filter;

public interface Refreshable {

	void refresh();

}
