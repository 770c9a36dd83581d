package CVS.derivatives2;

/******************************************************************************
Defines a price level for purposes of variation calculation
******************************************************************************/

class PriceLevel
{
	/**
	 * NaN means no bound on that side; the matching inclusion flag then has no effect.
	 */
	public double lowerPrice;
	public double upperPrice;
	public boolean lowerIncluded;
	public boolean upperIncluded;
	public double variation;
	
	PriceLevel(VariationTable parent)
	{
	}
}
