/*
 * Outcome the suspended-strategy dialog reports: resume, stop, or nothing.
 */
package CVS.orderentry.ui;

public enum SuspendedAction {
	
	RESUME,
	STOP,
	NOTHING

}
