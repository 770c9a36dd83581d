/*
 * Contract for objects UpdateScheduler refreshes, where refresh returns true when new data
 * arrived.
 */
package CVS.quotes;

public interface Refreshable {
	boolean refresh();
}
