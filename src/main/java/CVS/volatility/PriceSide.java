package CVS.volatility;

/**
 * Defines the side of the price to compute.
 * 
 */
public enum PriceSide {

	/**
	 * Represents to return the bid price for the computed option price.
	 */
	BID,

	/**
	 * Represents to return the ask price for the computed option price.
	 */
	ASK
}
