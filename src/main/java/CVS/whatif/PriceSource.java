package CVS.whatif;

/**
 * Possible price values to assign to underlying.
 */
public enum PriceSource {

	/* Settlement. */
	ST,

	/* Bid. */
	BD,

	/* Ask. */
	AK,

	/* Last. */
	LS
}
