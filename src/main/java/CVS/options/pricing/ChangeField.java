package CVS.options.pricing;

/**
 * Enumerates the field that has changed inside the dialog:
 * Market Values Panel: original price; modified price; percent difference; deviations;
 * Volatility Panel: original volatility; modified volatility; percent difference;
 */
public enum ChangeField 
{
	
	/** The original market value of the selected option. */
	
	PRICE_ORIGINAL,
	
	/** The new market value of the selected option. */
	
	PRICE_MODIFIED,
	
	/** The percent difference for the new option market value. */
	
	PRICE_PERCENT,
	
	/** The number of deviations of the new option price. */
	
	PRICE_DEVIATIONS,

	/** The original option volatility. */
	
	VOLATILITY_ORIGINAL,
	
	/** The modified option volatility. */
	
	VOLATILITY_MODIFIED,
	
	/** The percent difference between the new option volatility and the original volatility. */
	
	VOLATILITY_PERCENT,
}
