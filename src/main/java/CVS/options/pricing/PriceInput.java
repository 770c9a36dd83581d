package CVS.options.pricing;

/**
 * Responsible for maintaining the financial input imposed by an option pricing mode change. 
 * Provides a synchronized setter and getter interface for the individual input values.
 */
class PriceInput
{
	/** The financial value modes supported by the option dialog. */
	
	private PriceInputMode mode;
	
	/** The edited or computed option value. */
	
	private double value;
	
	/** The percent defining the final value. */
	
	private double percent;
	
	/** The number of deviations inputted for choosing the final option value. */
	
	private int deviations;
	
	/** Constructor. */
	
	public PriceInput()
	{
		// There is no mode until the first setter runs; value and percent start as NaN.
		mode = null;
		value = Double.NaN;
		percent = Double.NaN;
		deviations = 0;
	}
		
	/**
	 * Provides the data input mode that will need a computation in order to estimate the input value.
	 * @return the input mode used in the pricing computation.
	 */
	
	public synchronized PriceInputMode getMode()
	{
		// All accessors share the instance lock, so a setter's four fields change together;
		// separate getter calls can still straddle a setter.
		return mode;
	}
	
	/**
	 * Convenient setter for providing a real user-editable or computable price. If a value is set, any 
	 * percent or deviation is invalidated.
	 * @param value the value whose origin is specified by the next argument.
	 * @param computed true if the value is computed based on the inputted percent or number of deviations.
	 */
	
	public synchronized void setValue( double value, boolean computed)
	{
		// Each setter sets the mode and clears the other inputs to NaN or 0, so only the input
		// that matches the mode holds data.
		this.mode = computed ? PriceInputMode.COMPUTED_VALUE : PriceInputMode.EDITED_VALUE;
		this.value = value;
		this.percent = Double.NaN;
		this.deviations = 0;
	}
	
	/**
	 * Provides the percent that has been inputted and eventually needs to be converted in a value.
	 * @return the percent to be converted.
	 */
	
	public synchronized double getPercent()
	{
		return percent;
	}
	
	/**
	 * Sets the percent to be converted to a value for the corresponding computation. 
	 * If a percent is set, the value and the deviations are invalidated.
	 * @param percent the percent to be set.
	 */
	
	public synchronized void setPercent( double percent)
	{	
		this.mode = PriceInputMode.EDITED_PERCENT;
		this.percent = percent;
		this.value = Double.NaN;
		this.deviations = 0;
	}
	
	/**
	 * Provides the deviations that have been inputted and eventually need to be converted in a value.
	 * @return the deviations to be converted.
	 */
	
	public synchronized int getDeviations()
	{
		return deviations;
	}
	
	/**
	 * Sets the deviations count that will be used to compute the new options value or the new 
	 * underlying value. If a valid value is set, the other two are invalidated.
	 * @param deviations the number of deviations to be set.
	 */
	
	public synchronized void setDeviations( int deviations)
	{
		// Zero deviations looks the same as a cleared count, so callers must check the mode, not
		// the value.
		this.mode = PriceInputMode.EDITED_DEVIATIONS;
		this.deviations = deviations;
		this.value = Double.NaN;
		this.percent = Double.NaN;
	}
}
