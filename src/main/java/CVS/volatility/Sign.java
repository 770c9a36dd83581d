package CVS.volatility;

/**
 * Sign is one of the PLUS or MINUS.
 */
enum Sign {
	/**
	 * A null sign leaves its term out of computeUnderlying.
	 */
	PLUS, MINUS;
}
//end of file
