package CVS.pricing2;

/**
 * Read only by comparison with USE_LAST_TRADE. Every other value behaves like USE_SETTLEMENT.
 */
public enum PriceSource2
{
	/**
	 * include the last trade in the theoretical price computing.
	 */
	USE_LAST_TRADE,

	/**
	 * include the last settlement / closing price in the theoretical computing
	 */
	USE_SETTLEMENT;
}	// PriceSource2
