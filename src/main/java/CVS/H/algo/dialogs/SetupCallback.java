package CVS.H.algo.dialogs;

import CVS.algo.SessionContext;

/**
 * An object to be notified about a changed set up.
 * 
 */
public interface SetupCallback
{
	/**
	 * Receives the session context whose setup has changed.
	 */
	void onSetupChanged(SessionContext setup);
}
