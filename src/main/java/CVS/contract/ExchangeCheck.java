package CVS.contract;

/**
 * provides simple checks for exchange data
 */
public interface ExchangeCheck {

	/**
	 * gives back true if pricing is available
	 */
	boolean isAvailable();
	
}
