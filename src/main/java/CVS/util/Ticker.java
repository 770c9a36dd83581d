/*
 * Contract for a job that can be run and whose interval can be changed.
 */
package CVS.util;

public interface Ticker {

	void execute();

	void setInterval(int interval);
}
