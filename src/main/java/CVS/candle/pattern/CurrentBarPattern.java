/*
 * Tests a single bar, the object itself with no series lookup, for a falling bar that closes
 * exactly at its low and whose first value differs from its high.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class CurrentBarPattern extends PricePattern
{

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	
	public CurrentBarPattern(SeriesAccessor series)
	{
		super(series);
		
		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		highPrice = new HighPrice();
		lowPrice = new LowPrice();
	}
	
	@Override
	public int barCount()
	{
		return 1;
	}

	@Override
	public boolean matches(Object object)
	{

		double o = barFirstValue.value(object);
		double c = closePrice.value(object);
		double h = highPrice.value(object);
		double l = lowPrice.value(object);

		// Double.compare is used for exact equality, which also treats two NaNs as equal. Example:
		// o=10, c=8, l=8, h=11 matches.
		return c < o && Double.compare(c, l) == 0 && Double.compare(o, h) != 0;
	}

}
