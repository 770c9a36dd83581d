package CVS.marketmaking.schedule;

/** Session state enumeration.
 */
public enum SessionState {
	/**
	 * No labels, so toString returns the constant name.
	 */
	OPENED, SUSPENDED, RESUMED, CLOSED
}
