package CVS.pricing;

/**
 * Type of a price value.
 */
public enum PriceType {
	/**
	 * Long PFI.
	 */
	LONG_PFI,
	/**
	 * Short PFI.
	 */
	SHORT_PFI,
	/**
	 * Standard decimal number (not a fraction).
	 */ 
	NUMBER
}
