package CVS.H.algo.dialogs;

import CVS.algo.SessionContext;

/**
 * An object to be notified about algo sessions.
 * 
 */
public interface SetupListener
{
	/**
	 * Called when the given session starts; onSetupStopped is called when it stops.
	 */
	void onSetupStarted(SessionContext setup);

	void onSetupStopped(SessionContext setup);
}
