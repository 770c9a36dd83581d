package CVS.pricing2;

/**
 * The <code>PricingSettings2</code> class holds the user preferences for the
 * theoretical pricer.
 */
public class PricingSettings2
	extends ComputerBase
{
	// the price source to be used
	private PriceSource2 priceSource = PriceSource2.USE_SETTLEMENT;

	/**
	 * Return this instance to the pool.
	 */
	@Override
	public void release ()
	{
		// A second release is a no-op.
		if (isReleased2 ())
		{
			return;
		}

		super.release ();
	}	// release

	/**
	 * Only USE_LAST_TRADE selects the last-trade price. Any other value, including the default,
	 * selects the last or settlement price.
	 */
	public PriceSource2 getPriceSource ()
	{
		return this.priceSource;
	}	// getPriceSource

	public void setPriceSource ( PriceSource2 value )
	{
		this.priceSource = value;
	}	// setPriceSource
}	// PricingSettings2
