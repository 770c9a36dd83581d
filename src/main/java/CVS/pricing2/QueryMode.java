package CVS.pricing2;

/**
 * Different subscription modes for pricing clients.
 */
public enum QueryMode
{
	/**
	 * the pricer receives every update from the underlying instrument / data source.
	 */
	QUERIED_CONTINUOUSLY,

	/**
	 * the pricer receives data feed updates once in a while.
	 */
	QUERIED_ONCE_IN_A_WHILE;

}	// QueryMode
