package CVS.options.pricing;

/** Describes how the price input is formed in the Watermark dialog. */

public enum PriceInputMode
{
	/**
	 * Computes the price value based on the other inputs: the percent or the deviations of the base value.
	 */
	
	COMPUTED_VALUE,
	
	/** The value has been edited directly by the user. */
	
	EDITED_VALUE,
	
	/** The percent of the base value has been edited by the user. */
	
	EDITED_PERCENT,
	
	/** The deviations of the base value have been edited by the user. */
	
	EDITED_DEVIATIONS;
}
