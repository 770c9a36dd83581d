/*
 * Tests a two-bar window in which bar 1 falls from a first value exactly at its high and closes
 * above its low, and bar 0 rises.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SingleBarPattern extends PricePattern
{

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;
	private LowPrice lowPrice;
	
	public SingleBarPattern(SeriesAccessor series)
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
		ObjectListView set = series.toScreenPoint(object, 2);
		
		if( set.size() < 2 )
			return false;
		
		double o1 = barFirstValue.value(set.get(1));
		double c1 = closePrice.value(set.get(1));
		double h1 = highPrice.value(set.get(1));
		double l1 = lowPrice.value(set.get(1));
		double o0 = barFirstValue.value(set.get(0));
		double c0 = closePrice.value(set.get(0));
		
		// Example: o1=10, h1=10, c1=8, l1=7.5 and o0=8.2, c0=9 match. If c1 equalled l1 it would
		// not match.
		return c0 > o0 && c1 < o1 && Double.compare(o1, h1) == 0 &&
				Double.compare(c1, l1) != 0;
	}

}
