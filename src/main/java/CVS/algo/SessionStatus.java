package CVS.algo;

/**
 * OPENED is also the status reported when no schedule is known.
 */
public enum  SessionStatus {
	/**
	 * Session is freshly opened.
	 */
	OPENED,
	/**
	 * Session was suspended.
	 */
	SUSPENDED,
	/**
	 * Session is resumed after a suspension.
	 */
	RESUMED,
	/**
	 * Session is closed.
	 */
	CLOSED
} /* SessionStatus */
