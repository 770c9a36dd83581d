package CVS.ui.options;

/** Interface used by the options view model to retrieve the underlying's price. */
public interface PriceSource
	{
	/** Determines whether the price of the underlying is available.
	 * @return Returns true if the underlying price is available. */
	public boolean isReady();
	
	/** Retrieve the price of the underlying.
	 * @return Returns the underlying's price. */
	public double getPrice();
	}
