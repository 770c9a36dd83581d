package CVS.orderentry3;

/**
 * This represents the simplified view of the different products
 * that the system can represent.
 */

public enum InstrumentType
{
	/**
	 * This is the view used for futures.
	 */
	FUTURES,
	
	/**
	 * This is the view used for options.
	 */
	OPTIONS,
	
	/**
	 * This is the view used for stocks.
	 */
	STOCKS,
	
	/**
	 * This is the view that includes all products.
	 */
	ALL;
	
}
