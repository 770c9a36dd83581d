package CVS.order.algo;

/**
 * Supported delay modes in various algorithmic order.
 */
public enum DelayMode {
	/**
	 * FIXED uses one delay value; RANDOM uses a minimum and maximum range.
	 */
	FIXED, RANDOM
}
