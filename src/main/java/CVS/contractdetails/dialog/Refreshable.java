/*
 * A single refresh() callback with no arguments and no result.
 */
package CVS.contractdetails.dialog;

public interface Refreshable {
    public void refresh();
}
