package CVS.derivatives2;

/**
 * Side of a derivative (long or short).
 */
public enum DerivativeSide {
	
	/**
	 * These are written as 'L' or 'S' in the DL size part and parsed back the same way.
	 */
	LONG, SHORT;

}
