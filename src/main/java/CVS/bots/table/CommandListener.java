/*
 * Receives the row's session when its stop, chart or info button is pressed.
 */
package CVS.bots.table;

import CVS.algo.SessionContext;

public interface CommandListener {

	public void onStop(SessionContext o);
	public void onChart(SessionContext o);
	public void onInfo(SessionContext o);
	
	
}
